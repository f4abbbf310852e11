/*
 * Sets the cached saved location for dbId in savedLocationsML maps after logging it;
 * refreshSavedLocation passes it to savedLocationsML.lock, and a null location is passed to set
 * unchanged.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.utils.KLog

internal class KDatabaseCacheSavedLocationLock(val dbId: Long, val location: KCloudSavedLocation?, val cache: KDatabaseCache) : () -> Unit {
    override fun invoke() {
        KLog.v("KDatabaseCache", "refreshSavedLocation dbId=${dbId} ${location}")
        cache.savedLocationsML.maps.set(dbId, location)
    }
}
