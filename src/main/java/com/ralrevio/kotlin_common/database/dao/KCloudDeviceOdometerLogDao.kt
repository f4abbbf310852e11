/*
 * Declares Room queries for KCloudDeviceOdometerLog rows on top of KDao's insert, update and
 * delete. Logs are listed for all users or for one userClId, and fetched singly by dbId, clId or
 * token. hardDeleteAll empties the table for every user, so the userClId overload is the one to
 * use when only one account's data matters.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceOdometerLog

interface KCloudDeviceOdometerLogDao<LogT : KCloudDeviceOdometerLog> : KDao<LogT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudDeviceOdometerLog")
    suspend fun queryAll(
    ) : List<LogT>

    /**
     * Returns only rows whose userClId equals the argument; the query has no ORDER BY, so callers
     * must not rely on the order of the logs.
     */
    @Query("SELECT * FROM KCloudDeviceOdometerLog WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<LogT>

    /**
     * Returns null when no log has this dbId.
     */
    @Query("SELECT * FROM KCloudDeviceOdometerLog WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : LogT?

    @Query("SELECT * FROM KCloudDeviceOdometerLog WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : LogT?

    @Query("SELECT * FROM KCloudDeviceOdometerLog WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : LogT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudDeviceOdometerLog")
    suspend fun hardDeleteAll()
}
