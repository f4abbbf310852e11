/*
 * Declares Room queries for KCloudSpeedZone rows on top of KDao's insert, update and delete. Zones
 * are listed for all users or for one userClId, and fetched singly by dbId, clId or token, which
 * returns null when absent. hardDeleteAll clears the zones of every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudSpeedZone

/**
 * Each ZoneT subtype reads the KCloudSpeedZone table named in the SQL.
 */
interface KCloudSpeedZoneDao<ZoneT : KCloudSpeedZone> : KDao<ZoneT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudSpeedZone")
    suspend fun queryAll(
    ) : List<ZoneT>

    /**
     * Filters on userClId and returns an empty list for a user without zones.
     */
    @Query("SELECT * FROM KCloudSpeedZone WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ZoneT>

    /**
     * Returns null if no zone has this dbId.
     */
    @Query("SELECT * FROM KCloudSpeedZone WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudSpeedZone WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudSpeedZone WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ZoneT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudSpeedZone")
    suspend fun hardDeleteAll()
}
