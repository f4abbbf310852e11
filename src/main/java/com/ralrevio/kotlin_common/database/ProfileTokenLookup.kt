/*
 * Reads the workout profile stored under token in the cache's profilesML tokens map when invoked,
 * and writes it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import kotlin.jvm.internal.Ref

internal class ProfileTokenLookup(
        private val entity: Ref.ObjectRef<KCloudWorkoutProfile>,
        private val cache: KDatabaseCache,
        private val token: String
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.profilesML.maps.tokens[token]
    }
}
