/*
 * Answers a plugin call with the current user's locally stored workout profiles, serialized into a
 * JSON object under the workoutProfiles key.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal class GetWorkoutProfilesTask(
    private val call: KPluginCall
) {
    suspend fun run() {
        val cloudAuth = KCloudAuth.current
        // With no cloud auth the reply still succeeds, carrying an empty array.
        val workoutProfiles = if (cloudAuth == null) {
            listOf()
        } else {
            KCloudWorkoutProfile.Local.queryAll(cloudAuth.userClId)
        }.map { it.kJson() }

        call.resolve(KJsonObject().apply { setJsonArray("workoutProfiles", workoutProfiles) }.toString())
    }
}
