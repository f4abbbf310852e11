/*
 * Reloads one connected-app user by database id into the cache's auth-app maps, then relays the
 * change event.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun refreshAuthApp(dbId: Long, cache: KDatabaseCache, event: KCloudEntityChangeEvent) {
    // May be null, and a null result is passed to set as is.
    val entity: KCloudConnectedAppUser? = KCloudConnectedAppUser.Local.queryDbId(dbId)

    cache.authAppsML.lock {
        KLog.v("KDatabaseCache", "refreshAuthApp dbId=$dbId $entity")
        cache.authAppsML.maps.set(dbId, entity)
    }

    // Relayed only after the lock block has updated the map.
    cache.relayEvent(event)
}
