/*
 * Delivers the workout profile list to onComplete as given, so an empty list reaches it too.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal suspend fun KEntityJavaUtils.KCloudWorkoutProfilesCallback.notifyBtleSyncProfiles(entity: List<KCloudWorkoutProfile>) =
        onComplete(entity)
