/*
 * A function object that, when invoked, hands the given fitness profile list to
 * fitnessProfilesML.maps.refresh to update the cached profiles.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile

internal class KDatabaseCacheFitnessProfilesRefresh(val cache: KDatabaseCache, val entities: List<KCloudFitnessProfile>) : () -> Unit {
    override fun invoke() {
        cache.fitnessProfilesML.maps.refresh(entities)
    }

}
