/*
 * Passes the segment list through to onComplete, and the result of onComplete becomes this
 * function's result.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal suspend fun KEntityJavaUtils.KCloudSegmentsCallback.notifyBtleSyncSegments(entity: List<KCloudSegment>) =
        onComplete(entity)
