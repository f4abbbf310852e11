/*
 * Reads the segment stored under dbId in the cache's segmentsML dbIds map when invoked, and writes
 * it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import kotlin.jvm.internal.Ref

internal class SegmentDbIdLookup(
        private val entity: Ref.ObjectRef<KCloudSegment>,
        private val cache: KDatabaseCache,
        private val dbId: Long
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.segmentsML.maps.dbIds[dbId]
    }
}
