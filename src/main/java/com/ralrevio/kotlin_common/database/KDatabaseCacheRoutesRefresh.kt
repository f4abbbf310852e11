/*
 * A function object that, when invoked, passes the given route list to routesML.maps.refresh to
 * update the cached routes.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute

internal class KDatabaseCacheRoutesRefresh(val cache: KDatabaseCache, val entities: List<KCloudRoute>) : () -> Unit {
    override fun invoke() {
        cache.routesML.maps.refresh(entities)
    }

}
