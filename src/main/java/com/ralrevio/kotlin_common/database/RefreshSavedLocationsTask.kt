/*
 * Refreshes the saved-location maps in the cache from a given list of entities when invoked as a
 * plain function.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation

internal class RefreshSavedLocationsTask(
    private val cache : KDatabaseCache,
    private val entities: List<KCloudSavedLocation>
) : () -> Unit {
    override fun invoke() {
        cache.savedLocationsML.maps
            .refresh(entities)
    }
}
