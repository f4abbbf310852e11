/*
 * Declares Room queries for the KCloudRoute table on top of KDao's insert, update and delete.
 * Alongside the per-user and all-user lists and the lookups by dbId, clId or token,
 * queryCount(userClId) counts one user's routes whose skipSync equals 0. That gives a user-scoped
 * alternative to KDao's deprecated unfiltered count. hardDeleteAll removes every route.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudRoute

interface KCloudRouteDao<RouteT : KCloudRoute> : KDao<RouteT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudRoute")
    suspend fun queryAll(
    ) : List<RouteT>

    /**
     * Unlike queryCount, this list includes rows whose skipSync is nonzero.
     */
    @Query("SELECT * FROM KCloudRoute WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<RouteT>

    /**
     * Returns null when no route has this dbId.
     */
    @Query("SELECT * FROM KCloudRoute WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : RouteT?

    @Query("SELECT * FROM KCloudRoute WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : RouteT?

    @Query("SELECT * FROM KCloudRoute WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : RouteT?

    @Query("SELECT COUNT(*) FROM KCloudRoute WHERE userClId =:userClId AND skipSync == 0")
    suspend fun queryCount(
        userClId: Long
    ) : Int

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudRoute")
    suspend fun hardDeleteAll()
}
