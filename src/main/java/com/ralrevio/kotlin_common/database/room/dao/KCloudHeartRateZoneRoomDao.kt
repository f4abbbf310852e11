/*
 * Provides KCloudHeartRateZoneDao on top of Room for KCloudHeartRateZoneRoom entities. The class
 * is abstract because Room writes the method bodies from the SQL in each Query annotation and from
 * the Insert, Update and Delete annotations.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudHeartRateZoneDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom

@Dao
abstract class KCloudHeartRateZoneRoomDao : KCloudHeartRateZoneDao<KCloudHeartRateZoneRoom> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudHeartRateZoneRoom): Long

    /**
     * Only zones whose user_cl_id equals the argument are returned; if there are none, the list is
     * empty.
     */
    @Query("SELECT * FROM KCloudHeartRateZoneRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudHeartRateZoneRoom>

    @Query("SELECT * FROM KCloudHeartRateZoneRoom")
    abstract override suspend fun queryAll(): List<KCloudHeartRateZoneRoom>

    /**
     * When cl_id is not unique in the table, the first matching row read is the one returned.
     */
    @Query("SELECT * FROM KCloudHeartRateZoneRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudHeartRateZoneRoom?

    @Query("SELECT * FROM KCloudHeartRateZoneRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudHeartRateZoneRoom?

    @Query("SELECT * FROM KCloudHeartRateZoneRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudHeartRateZoneRoom?

    @Query("SELECT COUNT(*) FROM KCloudHeartRateZoneRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudHeartRateZoneRoom): Int

    /**
     * Uses the passed entity's primary key to find the row to remove.
     */
    @Delete
    abstract override suspend fun delete(entity: KCloudHeartRateZoneRoom)

    @Query("DELETE FROM KCloudHeartRateZoneRoom")
    abstract override suspend fun hardDeleteAll()
}
