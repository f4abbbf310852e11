/*
 * Reads the segment stored under clId in the cache's segmentsML clIds map when invoked, and writes
 * it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import kotlin.jvm.internal.Ref

internal class SegmentClIdLookup(
        private val entity: Ref.ObjectRef<KCloudSegment>,
        private val cache: KDatabaseCache,
        private val clId: Long
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.segmentsML.maps.clIds[clId]
    }
}
