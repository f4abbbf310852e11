/*
 * Pairs a lock with the segment maps, which the segment refresh job updates inside this lock.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock

internal class SegmentsMustLock : KMustLock() {
    val maps = KDatabaseCache.Maps<KCloudSegment>(entityType = KEntityType.SEGMENT)
}
