/*
 * Forwards the workout profile to the callback's onComplete on the calling thread; the parameter
 * type is non-null, so a caller cannot pass null.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal fun deliverWorkoutProfile(callback : KEntityJavaUtils.KCloudWorkoutProfileCallback,
                                   kProfile : KCloudWorkoutProfile) {
    callback.onComplete(kProfile)
}
