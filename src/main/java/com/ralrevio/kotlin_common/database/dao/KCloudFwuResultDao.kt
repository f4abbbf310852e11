/*
 * Declares Room queries for KCloudFwuResult rows, with KDao adding insert, update and delete.
 * Results can be listed across all users or for one userClId, and looked up singly by dbId, clId
 * or token. hardDeleteAll removes the entire table.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudFwuResult

interface KCloudFwuResultDao<ResultT : KCloudFwuResult> : KDao<ResultT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudFwuResult")
    suspend fun queryAll(
    ) : List<ResultT>

    /**
     * Returns only rows with this userClId; the query has no ORDER BY, so their order is
     * unspecified.
     */
    @Query("SELECT * FROM KCloudFwuResult WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ResultT>

    /**
     * Returns null when no row has this dbId, for example after delete or hardDeleteAll.
     */
    @Query("SELECT * FROM KCloudFwuResult WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudFwuResult WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudFwuResult WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ResultT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudFwuResult")
    suspend fun hardDeleteAll()
}
