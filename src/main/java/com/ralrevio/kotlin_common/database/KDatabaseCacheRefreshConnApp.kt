/*
 * Reloads one connected app by database id into the cache's connected-app maps, then relays the
 * change event.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun refreshConnApp(dbId: Long, cache: KDatabaseCache, event: KCloudEntityChangeEvent) {
    // Queried before locking, so the lock is held only while the map is updated.
    val entity: KCloudConnectedApp? = KCloudConnectedApp.Local.queryDbId(dbId)

    cache.connAppsML.lock {
        KLog.v("KDatabaseCache", "refreshConnApp dbId=$dbId $entity")
        cache.connAppsML.maps.set(dbId, entity)
    }
    // The event goes out after the map holds the new value.
    cache.relayEvent(event)
}
