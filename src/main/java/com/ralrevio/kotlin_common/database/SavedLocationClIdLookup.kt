/*
 * Reads the saved location stored under clId in the cache's savedLocationsML clIds map when
 * invoked, and writes it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import kotlin.jvm.internal.Ref

internal class SavedLocationClIdLookup(
        private val entity: Ref.ObjectRef<KCloudSavedLocation>,
        private val cache: KDatabaseCache,
        private val clId: Long
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.savedLocationsML.maps.clIds[clId]
    }
}
