/*
 * Room access to the KCloudConnectedAppRoom table behind KCloudConnectedAppDao. There is no
 * user_cl_id filter, so listing and counting always cover the whole table.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppRoom

@Dao
abstract class KCloudConnectedAppRoomDao : KCloudConnectedAppDao<KCloudConnectedAppRoom> {

    /**
     * An insert that collides with an existing key throws and leaves the table unchanged; the
     * returned Long is the new row's SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudConnectedAppRoom): Long

    @Query("SELECT * FROM KCloudConnectedAppRoom")
    abstract override suspend fun queryAll(): List<KCloudConnectedAppRoom>

    @Query("SELECT * FROM KCloudConnectedAppRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudConnectedAppRoom?

    @Query("SELECT * FROM KCloudConnectedAppRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudConnectedAppRoom?

    @Query("SELECT * FROM KCloudConnectedAppRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudConnectedAppRoom?

    @Query("SELECT COUNT(*) FROM KCloudConnectedAppRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudConnectedAppRoom): Int

    /**
     * Deletion is keyed on the primary key of the passed entity.
     */
    @Delete
    abstract override suspend fun delete(entity: KCloudConnectedAppRoom)

    /**
     * Removes every row in one statement; nothing here restricts it to one user or account.
     */
    @Query("DELETE FROM KCloudConnectedAppRoom")
    abstract override suspend fun hardDeleteAll()
}
