/*
 * Reads and writes KCloudBikingProfileRoom rows through Room, implementing KCloudBikingProfileDao
 * for that entity type. Records can be found by user_cl_id, cl_id, db_id or token, counted,
 * updated, deleted one at a time, or wiped in bulk.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudBikingProfileDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom

@Dao
abstract class KCloudBikingProfileRoomDao : KCloudBikingProfileDao<KCloudBikingProfileRoom> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudBikingProfileRoom): Long

    /**
     * Returns an empty list, not null, when the user has no rows.
     */
    @Query("SELECT * FROM KCloudBikingProfileRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudBikingProfileRoom>

    @Query("SELECT * FROM KCloudBikingProfileRoom")
    abstract override suspend fun queryAll(): List<KCloudBikingProfileRoom>

    /**
     * When several rows share a cl_id, only the first row the query yields is returned; no match
     * gives null.
     */
    @Query("SELECT * FROM KCloudBikingProfileRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudBikingProfileRoom?

    @Query("SELECT * FROM KCloudBikingProfileRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudBikingProfileRoom?

    @Query("SELECT * FROM KCloudBikingProfileRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudBikingProfileRoom?

    @Query("SELECT COUNT(*) FROM KCloudBikingProfileRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * The Int result is how many rows matched the primary key, so 0 means nothing was written.
     */
    @Update
    abstract override suspend fun update(entity: KCloudBikingProfileRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudBikingProfileRoom)

    @Query("DELETE FROM KCloudBikingProfileRoom")
    abstract override suspend fun hardDeleteAll()
}
