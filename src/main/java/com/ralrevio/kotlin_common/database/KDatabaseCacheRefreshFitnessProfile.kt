/*
 * Reloads one fitness profile from local storage by dbId and writes it into the cache through
 * fitnessProfilesML.lock. The change event is relayed only after the lock call returns.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile

internal suspend fun KDatabaseCache.refreshFitnessProfile(dbId: Long, event: KCloudEntityChangeEvent) {
    KCloudFitnessProfile.Local.queryDbId(dbId).let { profile ->
        fitnessProfilesML.lock(KDatabaseCacheFitnessProfileLock(dbId, profile, this))
    }
    relayEvent(event)
}
