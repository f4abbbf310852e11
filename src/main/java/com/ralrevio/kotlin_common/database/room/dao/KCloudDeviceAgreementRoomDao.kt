/*
 * Persists KCloudDeviceAgreementRoom entities with Room, as the implementation of
 * KCloudDeviceAgreementDao. Each abstract method carries either its SQL or an Insert, Update or
 * Delete annotation, and Room fills in the body. All of them are suspend functions, so callers
 * invoke them from a coroutine.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudDeviceAgreementDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceAgreementRoom

@Dao
abstract class KCloudDeviceAgreementRoomDao : KCloudDeviceAgreementDao<KCloudDeviceAgreementRoom> {

    /**
     * On a constraint clash ABORT makes the insert throw, so this method never overwrites a row
     * whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudDeviceAgreementRoom): Long

    @Query("SELECT * FROM KCloudDeviceAgreementRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudDeviceAgreementRoom>

    /**
     * Unfiltered, so it returns the agreements of every user.
     */
    @Query("SELECT * FROM KCloudDeviceAgreementRoom")
    abstract override suspend fun queryAll(): List<KCloudDeviceAgreementRoom>

    @Query("SELECT * FROM KCloudDeviceAgreementRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudDeviceAgreementRoom?

    @Query("SELECT * FROM KCloudDeviceAgreementRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudDeviceAgreementRoom?

    @Query("SELECT * FROM KCloudDeviceAgreementRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudDeviceAgreementRoom?

    @Query("SELECT COUNT(*) FROM KCloudDeviceAgreementRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudDeviceAgreementRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudDeviceAgreementRoom)

    /**
     * Unlike delete, this takes no entity and empties the whole table.
     */
    @Query("DELETE FROM KCloudDeviceAgreementRoom")
    abstract override suspend fun hardDeleteAll()
}
