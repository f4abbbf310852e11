/*
 * Reloads one saved location from local storage by dbId and writes it into the cache through
 * savedLocationsML.lock. The change event is relayed only after that lock call returns.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation

internal suspend fun KDatabaseCache.refreshSavedLocation(dbId: Long, event: KCloudEntityChangeEvent) {
    KCloudSavedLocation.Local.queryDbId(dbId).let { location ->
        savedLocationsML.lock(KDatabaseCacheSavedLocationLock(dbId, location, this))
    }
    relayEvent(event)
}
