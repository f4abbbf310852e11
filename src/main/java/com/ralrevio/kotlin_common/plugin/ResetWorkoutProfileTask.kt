/*
 * Resets a workout profile found by its token and answers the plugin call with the profile's JSON;
 * a missing profile or a failed reset completes the call with false instead.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.utils.KLog

internal class ResetWorkoutProfileTask(
    private val token: String,
    private val call: KPluginCall
) {
    suspend fun run() {
        val workoutProfile = KCloudWorkoutProfile.Local.queryToken(token)
        if (workoutProfile == null) {
            KLog.e("KPluginManager", "resetWorkoutProfile no workoutProfile token=$token")
            // Returning the completion ends the task here, so nothing below runs after the call is
            // answered.
            return call.resolveCompleted(false)
        }

        if (!workoutProfile.commitReset()) {
            return call.resolveCompleted(false)
        }

        val json = workoutProfile.kJson()

        call.resolve(KJsonObject().apply { setJson("workoutProfile", json) }.toString())
    }
}
