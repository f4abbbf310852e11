/*
 * Hands a workout profile, or null, straight to onComplete with no checks of its own.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal suspend fun KEntityJavaUtils.KCloudWorkoutProfileCallback.notifyQueryDbIdWorkoutProfile(entity: KCloudWorkoutProfile?) =
        onComplete(entity)
