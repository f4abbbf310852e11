/*
 * Forwards the given workout alert list, unchanged, to the alerts callback's onComplete handler.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal suspend fun CommitForBtleSyncAlertsComplete(
    callback: KEntityJavaUtils.KCloudAlertsCallback,
    kLocalsList: List<KCloudWorkoutAlert>
) {
    callback.onComplete(kLocalsList)
}
