/*
 * Reloads one fitness app by database id into the cache's fitness-app maps, then relays the change
 * event.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun refreshFitApp(dbId: Long, cache: KDatabaseCache, event: KCloudEntityChangeEvent) {
    // Queried before locking, so the lock is held only while the map is updated.
    val entity: KCloudFitnessApp? = KCloudFitnessApp.Local.queryDbId(dbId)

    cache.fitAppsML.lock {
        KLog.v("KDatabaseCache", "refreshFitApp dbId=$dbId $entity")
        cache.fitAppsML.maps.set(dbId, entity)
    }
    // The event goes out after the map holds the new value.
    cache.relayEvent(event)
}
