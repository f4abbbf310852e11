/*
 * Wraps a bulk refresh of the cache's fitness-app maps from a given list as a no-argument
 * function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

internal class KDatabaseCacheRefreshFitAppsAction(private val cache: KDatabaseCache, private val entities: List<KCloudFitnessApp>) : () -> Unit {
    override fun invoke() {
        cache.fitAppsML.maps.refresh(entities)
    }
}
