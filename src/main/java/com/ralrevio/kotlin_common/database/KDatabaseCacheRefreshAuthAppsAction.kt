/*
 * Wraps a bulk refresh of the cache's auth-app maps from a given list as a no-argument function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser

internal class KDatabaseCacheRefreshAuthAppsAction(private val cache: KDatabaseCache, private val entities: List<KCloudConnectedAppUser>) : () -> Unit {
    override fun invoke() {
        cache.authAppsML.maps.refresh(entities)
    }
}
