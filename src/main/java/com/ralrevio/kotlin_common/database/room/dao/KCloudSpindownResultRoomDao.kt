/*
 * Stores spindown results in the KCloudSpindownResult table through Room, which generates every
 * abstract method from its annotation. Writes take one entity at a time. Reads fetch a single row
 * by token, cloud id or local primary key, returning null on no match. They also list all rows or
 * one user's rows in ascending clId order. Counts and a full wipe cover the whole table.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudSpindownResultDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpindownResultRoom

@Dao
abstract class KCloudSpindownResultRoomDao : KCloudSpindownResultDao<KCloudSpindownResultRoom> {

    /**
     * Returns the new row's id as produced by the database.
     */
    @Insert suspend abstract override fun insert(entity: KCloudSpindownResultRoom) : Long

    @Update suspend abstract override fun update(entity: KCloudSpindownResultRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudSpindownResultRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudSpindownResult WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudSpindownResultRoom?

    @Query("SELECT * FROM KCloudSpindownResult WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudSpindownResultRoom?

    @Query("SELECT * FROM KCloudSpindownResult WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudSpindownResultRoom?
    
    @Query("SELECT * FROM KCloudSpindownResult ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudSpindownResultRoom>

    /**
     * Gives an empty list, never null, when the user owns no rows; ordering by clId keeps results
     * stable across calls.
     */
    @Query("SELECT * FROM KCloudSpindownResult WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudSpindownResultRoom>

    @Query("DELETE FROM KCloudSpindownResult")
    suspend abstract override fun hardDeleteAll()

    @Query("SELECT COUNT(*) FROM KCloudSpindownResult")
    suspend abstract override fun queryCount(): Int
}
