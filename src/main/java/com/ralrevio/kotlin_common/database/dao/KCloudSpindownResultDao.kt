/*
 * Declares Room queries for the KCloudSpindownResult table, with KDao supplying insert, update and
 * delete. Results are listed for every user or for one userClId, and looked up singly by dbId,
 * clId or token, where null means not found. hardDeleteAll deletes the results of all users.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudSpindownResult

/**
 * The SQL names one fixed table, so every ResultT subtype shares these rows.
 */
interface KCloudSpindownResultDao<ResultT : KCloudSpindownResult> : KDao<ResultT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudSpindownResult")
    suspend fun queryAll(
    ) : List<ResultT>

    /**
     * Returns only this user's results, or an empty list when there are none.
     */
    @Query("SELECT * FROM KCloudSpindownResult WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ResultT>

    /**
     * Returns null when no row has this dbId.
     */
    @Query("SELECT * FROM KCloudSpindownResult WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudSpindownResult WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudSpindownResult WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ResultT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudSpindownResult")
    suspend fun hardDeleteAll()
}
