/*
 * Sets the cached plan for dbId in plansML maps after logging it; refreshPlan passes it to
 * plansML.lock, and a null plan is passed to set unchanged.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.utils.KLog

internal class KDatabaseCachePlanLock(val dbId: Long, val plan: KCloudPlan?, val cache: KDatabaseCache) : () -> Unit {
    override fun invoke() {
        KLog.v("KDatabaseCache", "refreshPlan dbId=${dbId} ${plan}")
        cache.plansML.maps.set(dbId, plan)
    }
}
