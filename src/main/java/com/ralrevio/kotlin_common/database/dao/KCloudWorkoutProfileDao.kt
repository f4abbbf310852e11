/*
 * Declares Room queries for KCloudWorkoutProfile rows and extends KDao for writes. Profiles are
 * listed for all users or for one userClId, and fetched singly by dbId, clId or token, with null
 * meaning not found. hardDeleteAll removes the profiles of every user at once.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

/**
 * Each ProfileT subtype reads the same KCloudWorkoutProfile table.
 */
interface KCloudWorkoutProfileDao<ProfileT : KCloudWorkoutProfile> : KDao<ProfileT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudWorkoutProfile")
    suspend fun queryAll(
    ) : List<ProfileT>

    /**
     * Returns only this user's profiles, or an empty list when there are none.
     */
    @Query("SELECT * FROM KCloudWorkoutProfile WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ProfileT>

    /**
     * Looks up by dbId; if several rows matched, Room would return the first it reads.
     */
    @Query("SELECT * FROM KCloudWorkoutProfile WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ProfileT?

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ProfileT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudWorkoutProfile")
    suspend fun hardDeleteAll()
}
