/*
 * A function object that, when invoked, hands the given workout profile list to
 * profilesML.maps.refresh to update the cached workout profiles.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal class KDatabaseCacheProfilesRefresh(val cache: KDatabaseCache, val entities: List<KCloudWorkoutProfile>) : () -> Unit {
    override fun invoke() {
        cache.profilesML.maps.refresh(entities)
    }

}
