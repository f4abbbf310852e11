/*
 * Reloads one plan from local storage by dbId and writes it into the cache through plansML.lock.
 * The change event is relayed only after the lock call returns.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal suspend fun KDatabaseCache.refreshPlan(dbId: Long, event: KCloudEntityChangeEvent) {
    KCloudPlan.Local.queryDbId(dbId).let { plan ->
        plansML.lock(KDatabaseCachePlanLock(dbId, plan, this))
    }
    relayEvent(event)
}
