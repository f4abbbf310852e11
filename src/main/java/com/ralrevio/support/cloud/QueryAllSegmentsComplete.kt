/*
 * Passes the segment results straight to the segments callback's onComplete, without filtering.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal suspend fun QueryAllSegmentsComplete(callback: KEntityJavaUtils.KCloudSegmentsCallback, results: List<KCloudSegment>) {
    callback.onComplete(results)
}
