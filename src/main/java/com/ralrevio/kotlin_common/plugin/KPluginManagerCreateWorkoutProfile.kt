/*
 * Creates a workout profile from a plugin call in the same order as the saved location handler:
 * require current cloud auth, require a workoutProfile object, build a user-owned local entity,
 * fill it from that JSON, commit it locally, then resolve with the stored profile's JSON.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun KPluginManager.loadCreateWorkoutProfile(call: KPluginCall) {
    val cloudAuth = KCloudAuth.current
    if (cloudAuth == null) {
        KLog.e("KPluginManager", "createWorkoutProfile no cloudAuth")
        call.resolveCompleted(false)
        return
    }

    val jsonCreatWorkoutProfile = call.getObject("workoutProfile")
    // A missing argument is logged and resolved as false, so nothing is created or committed.
    if (jsonCreatWorkoutProfile == null) {
        KLog.e("KPluginManager", "createWorkoutProfile bad args workoutProfile=null")
        call.resolveCompleted(false)
        return
    }

    val workoutProfile = KCloudWorkoutProfile.Local.create(cloudAuth.userClId)
    workoutProfile.updateFrom(jsonCreatWorkoutProfile.toString())
    workoutProfile.commitLocal(-1L, "KPluginManager-createWorkoutProfile")

    val jJson = KJsonObject()
    jJson.setJson("workoutProfile", workoutProfile.kJson())
    call.resolve(jJson.toString())
}
