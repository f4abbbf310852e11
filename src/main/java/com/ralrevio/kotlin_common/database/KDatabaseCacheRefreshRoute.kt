/*
 * Reloads one route from local storage by dbId and writes it into the cache through routesML.lock.
 * The change event is relayed only after the lock call returns.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudRoute

internal suspend fun KDatabaseCache.refreshRoute(dbId: Long, event: KCloudEntityChangeEvent) {
    KCloudRoute.Local.queryDbId(dbId).let { route ->
        routesML.lock(KDatabaseCacheRouteLock(dbId, route, this))
    }
    relayEvent(event)
}
