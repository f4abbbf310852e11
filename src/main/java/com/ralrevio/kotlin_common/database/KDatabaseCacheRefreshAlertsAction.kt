/*
 * Wraps a bulk refresh of the cache's alert maps from a given list as a no-argument function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal class KDatabaseCacheRefreshAlertsAction(private val cache: KDatabaseCache, private val entities: List<KCloudWorkoutAlert>) : () -> Unit {
    override fun invoke() {
        cache.alertsML.maps.refresh(entities)
    }
}
