/*
 * Subclasses KMustLock and holds a KDatabaseCache.Maps of KCloudWorkoutProfile entries created for
 * KEntityType.WORKOUT_PROFILE.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock

internal class ProfilesLock : KMustLock() {

    val maps = KDatabaseCache.Maps<KCloudWorkoutProfile>(KEntityType.WORKOUT_PROFILE)
}
