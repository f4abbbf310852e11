/*
 * Room DAO for KCloudLogRoom implementing KCloudLogDao. It offers per-user listing by user_cl_id,
 * lookups by cl_id, db_id or token, and a table-wide count and wipe.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudLogDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom

@Dao
abstract class KCloudLogRoomDao : KCloudLogDao<KCloudLogRoom> {

    /**
     * Throws on a key or unique-constraint clash instead of overwriting; returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudLogRoom): Long

    /**
     * An unknown user id simply yields an empty list.
     */
    @Query("SELECT * FROM KCloudLogRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudLogRoom>

    @Query("SELECT * FROM KCloudLogRoom")
    abstract override suspend fun queryAll(): List<KCloudLogRoom>

    @Query("SELECT * FROM KCloudLogRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudLogRoom?

    @Query("SELECT * FROM KCloudLogRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudLogRoom?

    @Query("SELECT * FROM KCloudLogRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudLogRoom?

    @Query("SELECT COUNT(*) FROM KCloudLogRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Counts the rows changed, which is 0 if the entity's primary key is not in the table.
     */
    @Update
    abstract override suspend fun update(entity: KCloudLogRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudLogRoom)

    /**
     * Removes the logs of every user.
     */
    @Query("DELETE FROM KCloudLogRoom")
    abstract override suspend fun hardDeleteAll()
}
