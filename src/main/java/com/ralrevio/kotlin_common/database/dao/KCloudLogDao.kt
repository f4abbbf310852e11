/*
 * Declares Room queries for the KCloudLog table and extends KDao for writes. Logs are listed for
 * all users or for one userClId, and fetched singly by dbId, clId or token. hardDeleteAll deletes
 * every log row.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudLog

/**
 * LogT can be any KCloudLog subtype, yet every query reads the KCloudLog table.
 */
interface KCloudLogDao<LogT : KCloudLog> : KDao<LogT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudLog")
    suspend fun queryAll(
    ) : List<LogT>

    /**
     * Returns an empty list if the user has no logs.
     */
    @Query("SELECT * FROM KCloudLog WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<LogT>

    /**
     * Returns null when the dbId is unknown; if several rows match, only the first read is
     * returned.
     */
    @Query("SELECT * FROM KCloudLog WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : LogT?

    @Query("SELECT * FROM KCloudLog WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : LogT?

    @Query("SELECT * FROM KCloudLog WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : LogT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudLog")
    suspend fun hardDeleteAll()
}
