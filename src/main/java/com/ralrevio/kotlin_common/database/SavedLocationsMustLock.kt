/*
 * Pairs a lock with the saved-location maps, so callers can guard those maps with this object's
 * lock.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock

internal class SavedLocationsMustLock : KMustLock() {
    val maps = KDatabaseCache.Maps<KCloudSavedLocation>(entityType = KEntityType.SAVED_LOCATION)
}
