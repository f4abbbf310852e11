/*
 * Declares Room queries for KCloudSavedLocation rows, with KDao adding insert, update and delete.
 * Locations can be listed for all users or for one userClId, and fetched by dbId, clId or token.
 * The single fetches return null when nothing matches, and hardDeleteAll empties the table for
 * every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation

interface KCloudSavedLocationDao<SavedLocationT : KCloudSavedLocation> : KDao<SavedLocationT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudSavedLocation")
    suspend fun queryAll(
    ) : List<SavedLocationT>

    /**
     * Returns only the given user's locations, in no guaranteed order.
     */
    @Query("SELECT * FROM KCloudSavedLocation WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<SavedLocationT>

    /**
     * Looks up one row by dbId; if several match, it returns the first one Room reads.
     */
    @Query("SELECT * FROM KCloudSavedLocation WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : SavedLocationT?

    @Query("SELECT * FROM KCloudSavedLocation WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : SavedLocationT?

    @Query("SELECT * FROM KCloudSavedLocation WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : SavedLocationT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudSavedLocation")
    suspend fun hardDeleteAll()
}
