/*
 * Wraps a bulk refresh of the cache's connected-app maps from a given list as a no-argument
 * function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp

internal class KDatabaseCacheRefreshConnAppsAction(private val cache: KDatabaseCache, private val entities: List<KCloudConnectedApp>) : () -> Unit {
    override fun invoke() {
        cache.connAppsML.maps.refresh(entities)
    }
}
