/*
 * Sets the cached route for dbId in routesML maps after logging it; refreshRoute passes it to
 * routesML.lock, and a null route is passed to set unchanged.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.utils.KLog

internal class KDatabaseCacheRouteLock(val dbId: Long, val route: KCloudRoute?, val cache: KDatabaseCache) : () -> Unit {
    override fun invoke() {
        KLog.v("KDatabaseCache", "refreshRoute dbId=${dbId} ${route}")
        cache.routesML.maps.set(dbId, route)
    }
}
