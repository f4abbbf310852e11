/*
 * Declares Room queries for the KCloudFitnessProfile table and inherits single-entity writes from
 * KDao. Profiles are listed for everyone or for a single userClId, or fetched by dbId, clId or
 * token, where null means not found. hardDeleteAll clears the profiles of all users.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile

interface KCloudFitnessProfileDao<ProfileT : KCloudFitnessProfile> : KDao<ProfileT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudFitnessProfile")
    suspend fun queryAll(
    ) : List<ProfileT>

    /**
     * This per-user list returns an empty list, not null, for a userClId with no profiles.
     */
    @Query("SELECT * FROM KCloudFitnessProfile WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ProfileT>

    /**
     * Fetches by dbId; SQL results carry no order, so if several rows shared a dbId Room would
     * return whichever it reads first.
     */
    @Query("SELECT * FROM KCloudFitnessProfile WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudFitnessProfile WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudFitnessProfile WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ProfileT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudFitnessProfile")
    suspend fun hardDeleteAll()
}
