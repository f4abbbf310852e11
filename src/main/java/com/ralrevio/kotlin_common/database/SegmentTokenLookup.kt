/*
 * Reads the segment stored under token in the cache's segmentsML tokens map when invoked, and
 * writes it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import kotlin.jvm.internal.Ref

internal class SegmentTokenLookup(
        private val entity: Ref.ObjectRef<KCloudSegment>,
        private val cache: KDatabaseCache,
        private val token: String
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.segmentsML.maps.tokens[token]
    }
}
