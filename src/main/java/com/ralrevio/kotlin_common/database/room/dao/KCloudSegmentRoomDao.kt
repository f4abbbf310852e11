/*
 * Stores segment rows in the KCloudSegment table through Room, which generates each abstract
 * method from its annotation. Callers write single entities, look one row up by token, cloud id or
 * local primary key, and list or count rows, optionally per user. Lookups return null when no row
 * matches. Lists come back in ascending clId order. The per-user counts can include or skip rows
 * flagged deleted.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudSegmentDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom

@Dao
abstract class KCloudSegmentRoomDao : KCloudSegmentDao<KCloudSegmentRoom> {

    /**
     * Returns the row id that the database assigns to the new row.
     */
    @Insert suspend abstract override fun insert(entity: KCloudSegmentRoom) : Long

    /**
     * Returns how many rows matched the entity's primary key and were changed, so 0 means nothing
     * was stored.
     */
    @Update suspend abstract override fun update(entity: KCloudSegmentRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudSegmentRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudSegment WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudSegmentRoom?

    @Query("SELECT * FROM KCloudSegment WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudSegmentRoom?

    @Query("SELECT * FROM KCloudSegment WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudSegmentRoom?
    
    @Query("SELECT * FROM KCloudSegment ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudSegmentRoom>

    @Query("SELECT * FROM KCloudSegment WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudSegmentRoom>

    @Query("DELETE FROM KCloudSegment")
    suspend abstract override fun hardDeleteAll()

    @Query("SELECT COUNT(*) FROM KCloudSegment")
    suspend abstract override fun queryCount(): Int

    /**
     * Unlike the three-argument overload, counts every row of the user whatever its deleted flag.
     */
    @Query("SELECT COUNT(*) FROM KCloudSegment WHERE userClId = :userClId")
    suspend abstract override fun queryCount(userClId: Long): Int

    /**
     * false counts live rows only, true counts live and deleted rows.
     */
    @Query("SELECT COUNT(*) FROM KCloudSegment WHERE userClId = :userClId AND (:includingDeleted OR deleted = 0)")
    suspend abstract override fun queryCount(userClId: Long, includingDeleted: Boolean): Int
}
