/*
 * Declares Room queries over the KCloudAutoSpindownResult table and inherits insert, update and
 * delete from KDao, so one subtype covers the whole lifecycle of these rows. List queries return
 * an empty list when nothing matches, and single-row lookups return null. hardDeleteAll empties
 * the table for every user at once.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudAutoSpindownResult

/**
 * Every ResultT subtype is read from the same table, because the table name is fixed in each SQL
 * string.
 */
interface KCloudAutoSpindownResultDao<ResultT : KCloudAutoSpindownResult> : KDao<ResultT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudAutoSpindownResult")
    suspend fun queryAll(
    ) : List<ResultT>

    /**
     * This overload keeps only rows whose userClId equals the argument, while the unfiltered
     * queryAll above returns the rows of all users.
     */
    @Query("SELECT * FROM KCloudAutoSpindownResult WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ResultT>

    /**
     * Looks up by dbId, the key that KDao.insert returns, and gives null when no such row exists.
     */
    @Query("SELECT * FROM KCloudAutoSpindownResult WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudAutoSpindownResult WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ResultT?

    @Query("SELECT * FROM KCloudAutoSpindownResult WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ResultT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudAutoSpindownResult")
    suspend fun hardDeleteAll()
}
