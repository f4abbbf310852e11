/*
 * Resolves a plugin call with one workout profile, looked up locally by token and placed under key
 * "workoutProfile".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun loadWorkoutProfile(token: String, call: KPluginCall) {
    val TAG = "KPluginManager"

    val workoutProfile = KCloudWorkoutProfile.Local.queryToken(token)
    if (workoutProfile == null) {
        KLog.e(TAG, "getWorkoutProfile no workoutProfile token=$token")
        // Not found is logged and answered with resolveCompleted(false), never with a partial
        // payload.
        call.resolveCompleted(false)
        return
    }

    val jWorkoutProfile = workoutProfile.kJson()

    val jResolvable = KJsonObject().apply {
        setJson("workoutProfile", jWorkoutProfile)
    }

    call.resolve(jResolvable.toString())
}
