/*
 * Declares Room queries for KCloudPowerZone rows and combines them with KDao's insert, update and
 * delete. Zones are listed for all users or for one userClId, or fetched singly by dbId, clId or
 * token, where a single fetch gives null when nothing matches. hardDeleteAll drops every zone.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone

/**
 * The table name is fixed in the SQL, so every ZoneT subtype reads the same rows.
 */
interface KCloudPowerZoneDao<ZoneT : KCloudPowerZone> : KDao<ZoneT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudPowerZone")
    suspend fun queryAll(
    ) : List<ZoneT>

    /**
     * Filters by owner; a user without zones yields an empty list.
     */
    @Query("SELECT * FROM KCloudPowerZone WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ZoneT>

    /**
     * Returns null if no row has this dbId.
     */
    @Query("SELECT * FROM KCloudPowerZone WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudPowerZone WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ZoneT?

    @Query("SELECT * FROM KCloudPowerZone WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ZoneT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudPowerZone")
    suspend fun hardDeleteAll()
}
