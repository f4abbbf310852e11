/*
 * Wraps a saved-locations query on the cache as a no-argument function, so it can be passed
 * wherever a () -> Unit is expected.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import kotlin.jvm.internal.Ref

internal class KDatabaseCacheQuerySavedLocations(private val locations: Ref.ObjectRef<List<KCloudSavedLocation>>,
                                                 private val cache: KDatabaseCache,
                                                 private val userClId: Long?,
                                                 private val includeOrphans: Boolean,
                                                 private val deleted: Boolean?) : () -> Unit {
    override fun invoke() {
        // Overwrites locations.element, which the caller reads after invoke; a null userClId or
        // deleted is forwarded as is.
        locations.element = cache.savedLocationsML.maps.query(userClId, includeOrphans, deleted)
    }
}
