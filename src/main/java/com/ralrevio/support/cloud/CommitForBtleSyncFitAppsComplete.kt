/*
 * Forwards the given fitness app list, unchanged, to the fit apps callback's onComplete handler.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

internal suspend fun CommitForBtleSyncFitAppsComplete(
    callback: KEntityJavaUtils.KCloudFitAppsCallback,
    kLocalsList: List<KCloudFitnessApp>
) {
    callback.onComplete(kLocalsList)
}
