/*
 * Reloads one segment from local storage by database id, stores it in the cache's segment maps
 * under that id, then relays the change event.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.utils.KLog

internal class RefreshSegmentJob(
    private val dbId : Long,
    private val cache: KDatabaseCache,
    private val event: KCloudEntityChangeEvent,
) {
    suspend fun run() {
        val segment = KCloudSegment.Local.queryDbId(dbId)

        // The query runs before this, so the lock is held only for the map write.
        cache.segmentsML.lock {
            KLog.v("KDatabaseCache", "refreshSegment dbId=$dbId $segment")
            cache.segmentsML.maps.set(dbId, segment)
        }

        // The event goes out only after the map holds the reloaded segment.
        cache.relayEvent(event)
    }
}
