/*
 * Reloads one workout alert by database id into the cache's alert maps, then relays the change
 * event.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun refreshAlert(dbId: Long, cache: KDatabaseCache, event: KCloudEntityChangeEvent) {
    // Runs before the lock is taken, so the lock is not held during the query.
    val entity: KCloudWorkoutAlert? = KCloudWorkoutAlert.Local.queryDbId(dbId)

    cache.alertsML.lock {
        KLog.v("KDatabaseCache", "refreshAlert dbId=$dbId $entity")
        cache.alertsML.maps.set(dbId, entity)
    }
    // Relayed only after the map entry is updated and the lock block has returned.
    cache.relayEvent(event)
}
