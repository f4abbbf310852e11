/*
 * Resolves a plugin call with the saved locations queried for the current user, placed under key
 * "savedLocations".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation

internal suspend fun loadSavedLocations(call: KPluginCall) {
    val user = KCloudAuth.current

    // With no signed-in user the list is empty, so the call still resolves, just with no entries.
    val savedLocations = user?.let {
        KCloudSavedLocation.Local.queryAll(it.userClId)
    } ?: listOf()

    val savedLocationsJson = savedLocations.map { it.kJson() }

    val jResolvable = KJsonObject().apply {
        setJsonArray("savedLocations", savedLocationsJson)
    }

    call.resolve(jResolvable.toString())
}
