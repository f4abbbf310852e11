/*
 * Room DAO giving KCloudDeviceOdometerLogDao its storage in the KCloudDeviceOdometerLogRoom table.
 * Lookups by user_cl_id return lists, while lookups by cl_id, db_id and token return one entity or
 * null. Counting covers the whole table, whatever the user.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudDeviceOdometerLogDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceOdometerLogRoom

@Dao
abstract class KCloudDeviceOdometerLogRoomDao : KCloudDeviceOdometerLogDao<KCloudDeviceOdometerLogRoom> {

    /**
     * Throws on a duplicate key instead of replacing the stored row; the Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudDeviceOdometerLogRoom): Long

    @Query("SELECT * FROM KCloudDeviceOdometerLogRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudDeviceOdometerLogRoom>

    @Query("SELECT * FROM KCloudDeviceOdometerLogRoom")
    abstract override suspend fun queryAll(): List<KCloudDeviceOdometerLogRoom>

    @Query("SELECT * FROM KCloudDeviceOdometerLogRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudDeviceOdometerLogRoom?

    @Query("SELECT * FROM KCloudDeviceOdometerLogRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudDeviceOdometerLogRoom?

    @Query("SELECT * FROM KCloudDeviceOdometerLogRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudDeviceOdometerLogRoom?

    @Query("SELECT COUNT(*) FROM KCloudDeviceOdometerLogRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Writes every column of the passed entity over the row with the same primary key and reports
     * how many rows changed.
     */
    @Update
    abstract override suspend fun update(entity: KCloudDeviceOdometerLogRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudDeviceOdometerLogRoom)

    /**
     * There is no WHERE clause, so the logs of all users are removed.
     */
    @Query("DELETE FROM KCloudDeviceOdometerLogRoom")
    abstract override suspend fun hardDeleteAll()
}
