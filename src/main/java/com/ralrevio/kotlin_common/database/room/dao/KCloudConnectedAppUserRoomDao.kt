/*
 * Room DAO for KCloudConnectedAppUserRoom that satisfies KCloudConnectedAppUserDao. The type
 * parameter binds the generic contract to this entity so Room can map columns to it. Queries can
 * be scoped to one user through user_cl_id or run over all rows.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppUserDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom

@Dao
abstract class KCloudConnectedAppUserRoomDao : KCloudConnectedAppUserDao<KCloudConnectedAppUserRoom> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudConnectedAppUserRoom): Long

    /**
     * user_cl_id is compared for equality, so rows stored with a NULL user_cl_id are never
     * returned here.
     */
    @Query("SELECT * FROM KCloudConnectedAppUserRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudConnectedAppUserRoom>

    @Query("SELECT * FROM KCloudConnectedAppUserRoom")
    abstract override suspend fun queryAll(): List<KCloudConnectedAppUserRoom>

    /**
     * Yields null when no row has this cl_id.
     */
    @Query("SELECT * FROM KCloudConnectedAppUserRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudConnectedAppUserRoom?

    @Query("SELECT * FROM KCloudConnectedAppUserRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudConnectedAppUserRoom?

    @Query("SELECT * FROM KCloudConnectedAppUserRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudConnectedAppUserRoom?

    @Query("SELECT COUNT(*) FROM KCloudConnectedAppUserRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Entities are matched on the primary key, and a result of 0 signals that the row was absent.
     */
    @Update
    abstract override suspend fun update(entity: KCloudConnectedAppUserRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudConnectedAppUserRoom)

    /**
     * Clears all users' rows at once.
     */
    @Query("DELETE FROM KCloudConnectedAppUserRoom")
    abstract override suspend fun hardDeleteAll()
}
