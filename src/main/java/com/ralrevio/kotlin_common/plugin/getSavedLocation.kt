/*
 * Resolves a plugin call with one saved location, looked up locally by token and placed under key
 * "savedLocation".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun loadSavedLocation(token: String, call: KPluginCall) {
    val TAG = "KPluginManager"

    val savedLocation = KCloudSavedLocation.Local.queryToken(token)
    if (savedLocation == null) {
        KLog.e(TAG, "getSavedLocation no savedLocation token=$token")
        // A missing token resolves with resolveCompleted(false) rather than with a failure string
        // or a rejection.
        call.resolveCompleted(false)
        return
    }

    val jSavedLocation = savedLocation.kJson()

    val jResolvable = KJsonObject().apply {
        setJson("savedLocation", jSavedLocation)
    }

    call.resolve(jResolvable.toString())
}
