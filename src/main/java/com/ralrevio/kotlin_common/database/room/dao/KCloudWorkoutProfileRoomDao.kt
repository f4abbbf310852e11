/*
 * Stores workout profiles in the KCloudWorkoutProfile table through Room, which turns each
 * annotated abstract method into a database call. Writes act on one entity at a time. Reads return
 * a single profile by token, cloud id or local primary key, or null if none matches. They also
 * return full or per-user lists in ascending clId order, and there is a total count.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutProfileDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom

@Dao
abstract class KCloudWorkoutProfileRoomDao : KCloudWorkoutProfileDao<KCloudWorkoutProfileRoom> {

    @Insert suspend abstract override fun insert(entity: KCloudWorkoutProfileRoom) : Long

    /**
     * Matches on the entity's primary key; the returned count is 0 when no stored row has that
     * key.
     */
    @Update suspend abstract override fun update(entity: KCloudWorkoutProfileRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudWorkoutProfileRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudWorkoutProfileRoom?

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudWorkoutProfileRoom?

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudWorkoutProfileRoom?
    
    @Query("SELECT * FROM KCloudWorkoutProfile ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudWorkoutProfileRoom>

    @Query("SELECT * FROM KCloudWorkoutProfile WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudWorkoutProfileRoom>

    /**
     * Deletes every profile of every user; nothing is kept, not even rows flagged deleted.
     */
    @Query("DELETE FROM KCloudWorkoutProfile")
    suspend abstract override fun hardDeleteAll()

    @Query("SELECT COUNT(*) FROM KCloudWorkoutProfile")
    suspend abstract override fun queryCount(): Int
}
