/*
 * Wraps a segments query on the cache as a no-argument function that writes its list into a holder
 * the caller supplies.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import kotlin.jvm.internal.Ref

internal class KDatabaseCacheQuerySegments(private val segments: Ref.ObjectRef<List<KCloudSegment>>,
                                           private val cache: KDatabaseCache,
                                           private val userClId: Long?,
                                           private val includeOrphans: Boolean,
                                           private val deleted: Boolean?) : () -> Unit {
    override fun invoke() {
        // Each invoke overwrites segments.element with a fresh query result.
        segments.element = cache.segmentsML.maps.query(userClId, includeOrphans, deleted)
    }
}
