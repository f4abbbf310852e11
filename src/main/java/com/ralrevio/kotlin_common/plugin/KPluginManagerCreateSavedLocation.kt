/*
 * Creates a saved location for the signed-in user from a plugin call. It needs the current cloud
 * auth and a savedLocation object, then builds a local entity owned by that user, fills it from
 * the JSON, commits it locally and resolves the call with the entity's JSON.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun KPluginManager.loadCreateSavedLocation(call: KPluginCall) {
    val cloudAuth = KCloudAuth.current
    // With no signed-in user, the call ends with a false completion rather than an exception.
    if (cloudAuth == null) {
        KLog.e("KPluginManager", "createSavedLocation no cloudAuth")
        call.resolveCompleted(false)
        return
    }

    val jsonSavedLocation = call.getObject("savedLocation")
    if (jsonSavedLocation == null) {
        KLog.e("KPluginManager", "createSavedLocation bad args savedLocation=null")
        call.resolveCompleted(false)
        return
    }

    val savedLocation = KCloudSavedLocation.Local.create(cloudAuth.userClId)
    savedLocation.updateFrom(jsonSavedLocation.toString())
    savedLocation.commitLocal(-1L, "KPluginManager-createSavedLocation")

    val jJson = KJsonObject()
    jJson.setJson("savedLocation", savedLocation.kJson())
    call.resolve(jJson.toString())
}
