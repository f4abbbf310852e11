/*
 * Resolves a plugin call with one workout alert, looked up locally by token and placed under key
 * "workoutAlert".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun loadWorkoutAlert(token: String, call: KPluginCall) {
    val TAG = "KPluginManager"

    val workoutAlert = KCloudWorkoutAlert.Local.queryToken(token)
    if (workoutAlert == null) {
        KLog.e(TAG, "getWorkoutAlert no workoutAlert token=$token")
        // Not found resolves with resolveCompleted(false), the same way the saved-location and
        // workout-profile lookups do.
        call.resolveCompleted(false)
        return
    }

    val jWorkoutAlert = workoutAlert.kJson()

    val jResolvable = KJsonObject().apply {
        setJson("workoutAlert", jWorkoutAlert)
    }

    call.resolve(jResolvable.toString())
}
