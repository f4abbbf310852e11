/*
 * Reads the workout profile stored under dbId in the cache's profilesML dbIds map when invoked,
 * and writes it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import kotlin.jvm.internal.Ref

internal class ProfileDbIdLookup(
        private val entity: Ref.ObjectRef<KCloudWorkoutProfile>,
        private val cache: KDatabaseCache,
        private val dbId: Long
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.profilesML.maps.dbIds[dbId]
    }
}
