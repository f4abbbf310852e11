/*
 * Runs the cache's fitnessProfilesML query with the stored user id, orphan flag and deleted flag
 * when invoked, and writes the returned profile list into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import kotlin.jvm.internal.Ref

internal class FitnessProfilesQuery(
        private val profiles: Ref.ObjectRef<List<KCloudFitnessProfile>>,
        private val cache: KDatabaseCache,
        private val userClId: Long?,
        private val includeOrphans: Boolean,
        private val deleted: Boolean?
) : () -> Unit {

    override fun invoke() {
        profiles.element = cache.fitnessProfilesML.maps.query(userClId, includeOrphans, deleted)
    }
}
