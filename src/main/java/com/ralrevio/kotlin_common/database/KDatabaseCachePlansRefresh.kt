/*
 * A function object that, when invoked, passes the given plan list to plansML.maps.refresh to
 * update the cached plans.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal class KDatabaseCachePlansRefresh(val cache: KDatabaseCache, val entities: List<KCloudPlan>) : () -> Unit {
    override fun invoke() {
        cache.plansML.maps.refresh(entities)
    }

}
