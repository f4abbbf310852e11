/*
 * Gives KCloudSavedLocationDao a Room-backed implementation for KCloudSavedLocationRoom, with Room
 * writing each abstract suspend method from its annotation. Saved locations can be listed per user
 * or all together, found singly by cl_id, db_id or token, counted, updated, deleted or wiped.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudSavedLocationDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudSavedLocationRoom

@Dao
abstract class KCloudSavedLocationRoomDao : KCloudSavedLocationDao<KCloudSavedLocationRoom> {

    /**
     * A clash on an existing key throws and leaves the stored location untouched.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudSavedLocationRoom): Long

    @Query("SELECT * FROM KCloudSavedLocationRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudSavedLocationRoom>

    @Query("SELECT * FROM KCloudSavedLocationRoom")
    abstract override suspend fun queryAll(): List<KCloudSavedLocationRoom>

    /**
     * Null for an unknown cl_id.
     */
    @Query("SELECT * FROM KCloudSavedLocationRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudSavedLocationRoom?

    @Query("SELECT * FROM KCloudSavedLocationRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudSavedLocationRoom?

    @Query("SELECT * FROM KCloudSavedLocationRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudSavedLocationRoom?

    @Query("SELECT COUNT(*) FROM KCloudSavedLocationRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Returns 0 if no row has the entity's primary key, and otherwise the updated row count.
     */
    @Update
    abstract override suspend fun update(entity: KCloudSavedLocationRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudSavedLocationRoom)

    /**
     * There is no user filter, so every user's locations are removed.
     */
    @Query("DELETE FROM KCloudSavedLocationRoom")
    abstract override suspend fun hardDeleteAll()
}
