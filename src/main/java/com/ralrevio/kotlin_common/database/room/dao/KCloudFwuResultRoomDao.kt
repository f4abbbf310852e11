/*
 * Room DAO backing KCloudFwuResultDao with the KCloudFwuResultRoom table, exposed as suspend
 * functions that callers use from coroutines. Single-row lookups return null on no match, and list
 * queries return an empty list.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudFwuResultDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom

@Dao
abstract class KCloudFwuResultRoomDao : KCloudFwuResultDao<KCloudFwuResultRoom> {

    /**
     * The insert fails with an exception on a key conflict; the returned Long is the new row's
     * SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudFwuResultRoom): Long

    @Query("SELECT * FROM KCloudFwuResultRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudFwuResultRoom>

    /**
     * Returns the results of every user, not just one.
     */
    @Query("SELECT * FROM KCloudFwuResultRoom")
    abstract override suspend fun queryAll(): List<KCloudFwuResultRoom>

    @Query("SELECT * FROM KCloudFwuResultRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudFwuResultRoom?

    @Query("SELECT * FROM KCloudFwuResultRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudFwuResultRoom?

    @Query("SELECT * FROM KCloudFwuResultRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudFwuResultRoom?

    @Query("SELECT COUNT(*) FROM KCloudFwuResultRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * A result of 0 means no stored row matched the entity's primary key.
     */
    @Update
    abstract override suspend fun update(entity: KCloudFwuResultRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudFwuResultRoom)

    /**
     * Empties the table in one statement, regardless of user.
     */
    @Query("DELETE FROM KCloudFwuResultRoom")
    abstract override suspend fun hardDeleteAll()
}
