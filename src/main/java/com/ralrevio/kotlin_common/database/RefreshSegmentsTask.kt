/*
 * Refreshes the cache's segment maps from a given entity list when invoked as a plain function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal class RefreshSegmentsTask(
    private val cache : KDatabaseCache,
    private val entities: List<KCloudSegment>
) : () -> Unit {
    override fun invoke() {
        cache.segmentsML.maps
            .refresh(entities)
    }
}
