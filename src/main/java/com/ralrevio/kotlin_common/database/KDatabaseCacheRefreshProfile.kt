/*
 * Reloads one workout profile from local storage by dbId and writes it into the cache through
 * profilesML.lock. The change event is relayed only after the lock call returns.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal suspend fun KDatabaseCache.refreshProfile(dbId: Long, event: KCloudEntityChangeEvent) {
    KCloudWorkoutProfile.Local.queryDbId(dbId).let { profile ->
        profilesML.lock(KDatabaseCacheProfileLock(dbId, profile, this))
    }
    relayEvent(event)
}
