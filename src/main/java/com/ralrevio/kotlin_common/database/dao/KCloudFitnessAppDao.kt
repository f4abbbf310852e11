/*
 * Declares Room queries for the KCloudFitnessApp table, with KDao supplying insert, update and
 * delete. There is no per-user filter here: queryAll returns every row and hardDeleteAll removes
 * every row. Single lookups by dbId, clId or token return null when nothing matches.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

/**
 * Each AppT subtype shares the KCloudFitnessApp table named in the SQL.
 */
interface KCloudFitnessAppDao<AppT : KCloudFitnessApp> : KDao<AppT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudFitnessApp")
    suspend fun queryAll(
    ) : List<AppT>

    /**
     * With no match this returns null rather than throwing.
     */
    @Query("SELECT * FROM KCloudFitnessApp WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudFitnessApp WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudFitnessApp WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : AppT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudFitnessApp")
    suspend fun hardDeleteAll()
}
