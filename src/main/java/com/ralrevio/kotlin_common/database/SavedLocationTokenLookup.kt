/*
 * Reads the saved location stored under token in the cache's savedLocationsML tokens map when
 * invoked, and writes it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import kotlin.jvm.internal.Ref

internal class SavedLocationTokenLookup(
        private val entity: Ref.ObjectRef<KCloudSavedLocation>,
        private val cache: KDatabaseCache,
        private val token: String
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.savedLocationsML.maps.tokens[token]
    }
}
