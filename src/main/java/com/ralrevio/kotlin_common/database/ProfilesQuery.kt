/*
 * Runs the cache's profilesML query with the stored user id, orphan flag and deleted flag when
 * invoked, and writes the returned workout-profile list into the holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import kotlin.jvm.internal.Ref

internal class ProfilesQuery(
        private val profiles: Ref.ObjectRef<List<KCloudWorkoutProfile>>,
        private val cache: KDatabaseCache,
        private val userClId: Long?,
        private val includeOrphans: Boolean,
        private val deleted: Boolean?
) : () -> Unit {

    override fun invoke() {
        profiles.element = cache.profilesML.maps.query(userClId, includeOrphans, deleted)
    }
}
