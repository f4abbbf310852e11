/*
 * Queries the cache's fitAppsML maps with no user id, orphans included and the caller's deleted
 * flag, writing the list into the holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import kotlin.jvm.internal.Ref

internal class FitAppsQuery(
        private val fitApps: Ref.ObjectRef<List<KCloudFitnessApp>>,
        private val cache: KDatabaseCache,
        private val deleted: Boolean?
) : () -> Unit {

    override fun invoke() {
        fitApps.element = cache.fitAppsML.maps.query(null, true, deleted)
    }
}
