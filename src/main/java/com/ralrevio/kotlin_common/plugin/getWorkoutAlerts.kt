/*
 * Resolves a plugin call with the workout alerts stored locally for one workout profile token,
 * under key "workoutAlerts".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal suspend fun loadWorkoutAlerts(workoutProfileToken: String, call: KPluginCall) {
    // The result is not checked here: whatever list comes back, including an empty one, is sent as
    // is.
    val workoutAlerts = KCloudWorkoutAlert.Local.queryAllForWorkoutProfile(workoutProfileToken)
    val workoutAlertsJson = workoutAlerts.map { it.kJson() }

    val jResolvable = KJsonObject().apply {
        setJsonArray("workoutAlerts", workoutAlertsJson)
    }

    call.resolve(jResolvable.toString())
}
