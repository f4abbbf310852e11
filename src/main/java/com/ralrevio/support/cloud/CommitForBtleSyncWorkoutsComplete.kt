/*
 * Forwards the given workout list, unchanged, to the workouts callback's onComplete handler, with
 * no sorting.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

internal suspend fun CommitForBtleSyncWorkoutsComplete(
    callback: KEntityJavaUtils.KCloudWorkoutsCallback,
    kLocalsList : List<KCloudWorkout>
) {
    callback.onComplete(kLocalsList)
}
