/*
 * Declares Room queries for the KCloudBikingProfile table, generic over any ProfileT that extends
 * KCloudBikingProfile, while inserting, updating and deleting single rows come from KDao. Only the
 * userClId overload filters by user. hardDeleteAll removes every row regardless of its owner.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudBikingProfile

interface KCloudBikingProfileDao<ProfileT : KCloudBikingProfile> : KDao<ProfileT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudBikingProfile")
    suspend fun queryAll(
    ) : List<ProfileT>

    /**
     * Returns only the given user's profiles, or an empty list if that user has none.
     */
    @Query("SELECT * FROM KCloudBikingProfile WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ProfileT>

    /**
     * This single-row lookup returns null when no row has this dbId; if several rows match, Room
     * returns the first one it reads.
     */
    @Query("SELECT * FROM KCloudBikingProfile WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudBikingProfile WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudBikingProfile WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ProfileT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudBikingProfile")
    suspend fun hardDeleteAll()
}
