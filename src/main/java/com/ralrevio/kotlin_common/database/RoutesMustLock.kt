/*
 * Pairs a lock with the route maps, so callers can guard those maps with this object's lock.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock

internal class RoutesMustLock : KMustLock() {
    val maps = KDatabaseCache.Maps<KCloudRoute>(entityType = KEntityType.ROUTE)
}
