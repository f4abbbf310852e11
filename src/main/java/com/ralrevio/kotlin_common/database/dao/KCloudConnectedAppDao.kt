/*
 * Declares Room queries for the KCloudConnectedApp table on top of KDao's insert, update and
 * delete. Unlike most sibling DAOs there is no userClId overload, so queryAll returns the whole
 * table and hardDeleteAll clears it outright. Lookups by dbId, clId or token return null on no
 * match.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp

/**
 * Any AppT bounded by KCloudConnectedApp is read from this one table, whose name is fixed in the
 * SQL.
 */
interface KCloudConnectedAppDao<AppT : KCloudConnectedApp> : KDao<AppT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudConnectedApp")
    suspend fun queryAll(
    ) : List<AppT>

    /**
     * Returns null when no row carries this dbId.
     */
    @Query("SELECT * FROM KCloudConnectedApp WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudConnectedApp WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudConnectedApp WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : AppT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudConnectedApp")
    suspend fun hardDeleteAll()
}
