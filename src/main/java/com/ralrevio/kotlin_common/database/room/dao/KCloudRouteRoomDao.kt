/*
 * Room DAO storing KCloudRouteRoom rows for KCloudRouteDao. Besides a table-wide count, it can
 * count one user's routes. It also offers lookups by user_cl_id, cl_id, db_id and token.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudRouteDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom

@Dao
abstract class KCloudRouteRoomDao : KCloudRouteDao<KCloudRouteRoom> {

    /**
     * Inserting a route whose key already exists throws instead of overwriting; the Long is the
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudRouteRoom): Long

    @Query("SELECT * FROM KCloudRouteRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudRouteRoom>

    @Query("SELECT * FROM KCloudRouteRoom")
    abstract override suspend fun queryAll(): List<KCloudRouteRoom>

    @Query("SELECT * FROM KCloudRouteRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudRouteRoom?

    @Query("SELECT * FROM KCloudRouteRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudRouteRoom?

    @Query("SELECT * FROM KCloudRouteRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudRouteRoom?

    @Query("SELECT COUNT(*) FROM KCloudRouteRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryCount(userClId: Long): Int

    /**
     * Counts all routes regardless of user_cl_id, unlike the overload above.
     */
    @Query("SELECT COUNT(*) FROM KCloudRouteRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudRouteRoom): Int

    /**
     * The row to remove is found by the entity's primary key.
     */
    @Delete
    abstract override suspend fun delete(entity: KCloudRouteRoom)

    @Query("DELETE FROM KCloudRouteRoom")
    abstract override suspend fun hardDeleteAll()
}
