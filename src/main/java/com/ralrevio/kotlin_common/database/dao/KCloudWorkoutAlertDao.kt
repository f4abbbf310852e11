/*
 * Declares Room queries for the KCloudWorkoutAlert table, combined with KDao's insert, update and
 * delete. Alerts are listed for everyone or for a single userClId, and fetched by dbId, clId or
 * token with null meaning not found. hardDeleteAll removes the alerts of every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

/**
 * AlertT may be any KCloudWorkoutAlert subtype, but all queries read the one table named in the
 * SQL.
 */
interface KCloudWorkoutAlertDao<AlertT : KCloudWorkoutAlert> : KDao<AlertT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudWorkoutAlert")
    suspend fun queryAll(
    ) : List<AlertT>

    /**
     * This per-user list is empty, not null, when the user has no alerts.
     */
    @Query("SELECT * FROM KCloudWorkoutAlert WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<AlertT>

    /**
     * Returns null if no alert has this dbId.
     */
    @Query("SELECT * FROM KCloudWorkoutAlert WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : AlertT?

    @Query("SELECT * FROM KCloudWorkoutAlert WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : AlertT?

    @Query("SELECT * FROM KCloudWorkoutAlert WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : AlertT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudWorkoutAlert")
    suspend fun hardDeleteAll()
}
