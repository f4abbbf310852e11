/*
 * Passes a possibly null workout unchanged to the callback's onComplete, synchronously on the
 * calling thread.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

internal fun deliverWorkout(callback : KEntityJavaUtils.KCloudWorkoutCallback,
                            entity: KCloudWorkout?) {

    callback.onComplete(entity)
}
