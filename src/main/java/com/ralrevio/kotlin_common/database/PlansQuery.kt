/*
 * Runs the cache's plansML query with the stored user id, orphan flag and deleted flag when
 * invoked, writing the returned plan list into the holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import kotlin.jvm.internal.Ref

internal class PlansQuery(
        private val plans: Ref.ObjectRef<List<KCloudPlan>>,
        private val cache: KDatabaseCache,
        private val userClId: Long?,
        private val includeOrphans: Boolean,
        private val deleted: Boolean?
) : () -> Unit {

    override fun invoke() {
        plans.element = cache.plansML.maps.query(userClId, includeOrphans, deleted)
    }
}
