/*
 * Hands the workout list, which is non-null but possibly empty, unchanged to the callback's
 * onComplete on the calling thread.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

internal fun deliverScheduledWorkouts(callback : KEntityJavaUtils.KCloudWorkoutsCallback,
                                      kWorkouts : List<KCloudWorkout>) {
    callback.onComplete(kWorkouts)
}
