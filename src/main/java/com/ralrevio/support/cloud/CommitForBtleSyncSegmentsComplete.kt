/*
 * Forwards the given segment list, unchanged, to the segments callback's onComplete handler, with
 * no sorting.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal suspend fun CommitForBtleSyncSegmentsComplete(
    callback: KEntityJavaUtils.KCloudSegmentsCallback,
    kLocalsList: List<KCloudSegment>
) {
    callback.onComplete(kLocalsList)
}
