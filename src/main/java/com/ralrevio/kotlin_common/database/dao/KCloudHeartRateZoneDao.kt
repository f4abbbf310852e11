/*
 * Declares Room queries for KCloudHeartRateZone rows built on KDao's insert, update and delete.
 * List queries cover all users or one userClId. Single lookups by dbId, clId or token return null
 * when nothing matches, and hardDeleteAll removes the zones of every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone

/**
 * Every ZoneT subtype is read from the KCloudHeartRateZone table named in the SQL.
 */
interface KCloudHeartRateZoneDao<ZoneT : KCloudHeartRateZone> : KDao<ZoneT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudHeartRateZone")
    suspend fun queryAll(
    ) : List<ZoneT>

    /**
     * Returns one user's zones in no guaranteed order, since the query has no ORDER BY.
     */
    @Query("SELECT * FROM KCloudHeartRateZone WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ZoneT>

    /**
     * Returns null if no zone has this dbId.
     */
    @Query("SELECT * FROM KCloudHeartRateZone WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudHeartRateZone WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudHeartRateZone WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ZoneT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudHeartRateZone")
    suspend fun hardDeleteAll()
}
