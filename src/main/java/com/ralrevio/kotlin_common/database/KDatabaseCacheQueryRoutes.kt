/*
 * Wraps a routes query on the cache as a no-argument function whose result lands in a holder the
 * caller shares.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import kotlin.jvm.internal.Ref

internal class KDatabaseCacheQueryRoutes(private val routes: Ref.ObjectRef<List<KCloudRoute>>,
                                         private val cache: KDatabaseCache,
                                         private val userClId: Long?,
                                         private val includeOrphans: Boolean,
                                         private val deleted: Boolean?) : () -> Unit {
    override fun invoke() {
        // The filters pass through unchanged, and callers read routes.element after invoke
        // returns.
        routes.element = cache.routesML.maps.query(userClId, includeOrphans, deleted)
    }
}
