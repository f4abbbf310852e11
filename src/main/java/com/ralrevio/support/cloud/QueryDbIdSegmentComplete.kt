/*
 * Passes the segment result, null included, straight to the callback's onComplete.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal suspend fun QueryDbIdSegmentComplete(callback: KEntityJavaUtils.KCloudSegmentCallback, result: KCloudSegment?) {
    callback.onComplete(result)
}
