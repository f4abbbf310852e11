/*
 * Writes one fitness profile into the cache's fitnessProfilesML maps under dbId, after a verbose
 * log line; refreshFitnessProfile builds it from a local query and passes it to
 * fitnessProfilesML.lock, and a null profile is passed to set unchanged.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.kotlin_common.utils.KLog

internal class KDatabaseCacheFitnessProfileLock(val dbId: Long, val profile: KCloudFitnessProfile?, val cache: KDatabaseCache) : () -> Unit {
    override fun invoke() {
        KLog.v("KDatabaseCache", "refreshFitnessProfile dbId=${dbId} ${profile}")
        cache.fitnessProfilesML.maps.set(dbId, profile)
    }
}
