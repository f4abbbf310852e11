/*
 * Room data access object for the KCloudAutoSpindownResultRoom table, fulfilling the generic
 * KCloudAutoSpindownResultDao contract with annotated abstract methods that Room implements. Every
 * method is a suspend function, so callers invoke it from a coroutine. Lookups return null or an
 * empty list when nothing matches.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudAutoSpindownResultDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudAutoSpindownResultRoom

@Dao
abstract class KCloudAutoSpindownResultRoomDao : KCloudAutoSpindownResultDao<KCloudAutoSpindownResultRoom> {

    /**
     * With ABORT, a row that breaks a primary key or unique constraint makes the insert throw
     * instead of replacing the stored row; on success the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudAutoSpindownResultRoom): Long

    @Query("SELECT * FROM KCloudAutoSpindownResultRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudAutoSpindownResultRoom>

    @Query("SELECT * FROM KCloudAutoSpindownResultRoom")
    abstract override suspend fun queryAll(): List<KCloudAutoSpindownResultRoom>

    @Query("SELECT * FROM KCloudAutoSpindownResultRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudAutoSpindownResultRoom?

    @Query("SELECT * FROM KCloudAutoSpindownResultRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudAutoSpindownResultRoom?

    @Query("SELECT * FROM KCloudAutoSpindownResultRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudAutoSpindownResultRoom?

    @Query("SELECT COUNT(*) FROM KCloudAutoSpindownResultRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudAutoSpindownResultRoom): Int

    /**
     * Rows are matched by the entity's primary key, and a missing row is silently ignored.
     */
    @Delete
    abstract override suspend fun delete(entity: KCloudAutoSpindownResultRoom)

    @Query("DELETE FROM KCloudAutoSpindownResultRoom")
    abstract override suspend fun hardDeleteAll()
}
