/*
 * Implements KCloudPowerZoneDao with Room for the KCloudPowerZoneRoom table, with each abstract
 * suspend method getting its body from its annotation. Single lookups by cl_id, db_id or token
 * give null on no match.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudPowerZoneDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudPowerZoneRoom

@Dao
abstract class KCloudPowerZoneRoomDao : KCloudPowerZoneDao<KCloudPowerZoneRoom> {

    /**
     * ABORT rejects a row whose key already exists by throwing; otherwise the new row id is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudPowerZoneRoom): Long

    @Query("SELECT * FROM KCloudPowerZoneRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudPowerZoneRoom>

    /**
     * Unlike the user_cl_id overload above, this lists the zones of all users.
     */
    @Query("SELECT * FROM KCloudPowerZoneRoom")
    abstract override suspend fun queryAll(): List<KCloudPowerZoneRoom>

    @Query("SELECT * FROM KCloudPowerZoneRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudPowerZoneRoom?

    @Query("SELECT * FROM KCloudPowerZoneRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudPowerZoneRoom?

    @Query("SELECT * FROM KCloudPowerZoneRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudPowerZoneRoom?

    @Query("SELECT COUNT(*) FROM KCloudPowerZoneRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Returns the count of rows rewritten, matched on the primary key.
     */
    @Update
    abstract override suspend fun update(entity: KCloudPowerZoneRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudPowerZoneRoom)

    /**
     * Removes every stored zone in one statement.
     */
    @Query("DELETE FROM KCloudPowerZoneRoom")
    abstract override suspend fun hardDeleteAll()
}
