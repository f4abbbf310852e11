/*
 * Forwards a nullable workout to onComplete as it is and returns whatever onComplete returns.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

internal suspend fun KEntityJavaUtils.KCloudWorkoutCallback.notifyQueryDbIdWorkout(entity: KCloudWorkout?) =
        onComplete(entity)
