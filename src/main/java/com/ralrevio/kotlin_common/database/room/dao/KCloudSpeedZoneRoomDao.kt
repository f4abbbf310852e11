/*
 * Stores speed-zone rows in the KCloudSpeedZone table through Room, which builds each abstract
 * method's body from its annotation. Callers insert, update and delete single entities, fetch one
 * row by token, cloud id or local primary key, or list and count rows. Single-row lookups give
 * null when nothing matches. Lists are sorted by ascending clId.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudSpeedZoneDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpeedZoneRoom

@Dao
abstract class KCloudSpeedZoneRoomDao : KCloudSpeedZoneDao<KCloudSpeedZoneRoom> {

    @Insert suspend abstract override fun insert(entity: KCloudSpeedZoneRoom) : Long

    @Update suspend abstract override fun update(entity: KCloudSpeedZoneRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudSpeedZoneRoom)

    ///////////////////////////////////////////////////////////////////////////
    
    @Query("SELECT * FROM KCloudSpeedZone WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudSpeedZoneRoom?

    @Query("SELECT * FROM KCloudSpeedZone WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudSpeedZoneRoom?

    @Query("SELECT * FROM KCloudSpeedZone WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudSpeedZoneRoom?
    
    @Query("SELECT * FROM KCloudSpeedZone ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudSpeedZoneRoom>

    /**
     * Narrows rows by owner only; no other column is tested, and an unknown user yields an empty
     * list.
     */
    @Query("SELECT * FROM KCloudSpeedZone WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudSpeedZoneRoom>

    /**
     * Clears the whole table for every user at once, with no condition.
     */
    @Query("DELETE FROM KCloudSpeedZone")
    suspend abstract override fun hardDeleteAll()

    @Query("SELECT COUNT(*) FROM KCloudSpeedZone")
    suspend abstract override fun queryCount(): Int
}
