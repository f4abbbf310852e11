/*
 * Forwards workouts to onComplete unchanged, and because it is suspend it must run inside a
 * coroutine or suspend function.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

internal suspend fun KEntityJavaUtils.KCloudWorkoutsCallback.notifyBtleSyncWorkouts(entity: List<KCloudWorkout>) =
        onComplete(entity)
