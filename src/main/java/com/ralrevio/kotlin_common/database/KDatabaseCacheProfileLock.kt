/*
 * Stores one workout profile under dbId in profilesML maps, logging it first; refreshProfile
 * builds it from the local query result and passes it to profilesML.lock, null included.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.utils.KLog

internal class KDatabaseCacheProfileLock(val dbId: Long, val profile: KCloudWorkoutProfile?, val cache: KDatabaseCache) : () -> Unit {
    override fun invoke() {
        KLog.v("KDatabaseCache", "refreshProfile dbId=${dbId} ${profile}")
        cache.profilesML.maps.set(dbId, profile)
    }
}
