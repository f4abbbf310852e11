/*
 * Creates a local workout alert for a given user and workout profile, commits it, and answers the
 * plugin call with its JSON; checks on auth and input are left to the caller.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal suspend fun KPluginManager.loadCreateWorkoutAlert(cloudAuth: KCloudAuth, jWorkoutAlert: String?, workoutProfileToken: String, call: KPluginCall) {
    val workoutAlert = KCloudWorkoutAlert.Local.create(cloudAuth.userClId)
    workoutAlert.updateFrom(jWorkoutAlert.toString())
    // Because this is set after updateFrom, the given token overrides any token in the JSON.
    workoutAlert.workoutProfileToken = workoutProfileToken
    workoutAlert.commitLocal(null, "KPluginManager-createWorkoutAlert")

    val jJson = KJsonObject()
    jJson.setJson("workoutAlert", workoutAlert.kJson())
    call.resolve(jJson.toString())
}
