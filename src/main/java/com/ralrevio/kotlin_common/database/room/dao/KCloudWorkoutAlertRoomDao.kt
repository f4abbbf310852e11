/*
 * Stores workout alerts in the KCloudWorkoutAlert table through Room, which implements each
 * abstract method from its annotation. Callers insert, update and delete single entities. They
 * fetch one alert by token, cloud id or local primary key, with null for no match. They can also
 * list every alert or one user's alerts sorted by clId, count them, or empty the table.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutAlertDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom

@Dao
abstract class KCloudWorkoutAlertRoomDao : KCloudWorkoutAlertDao<KCloudWorkoutAlertRoom> {

    @Insert suspend abstract override fun insert(entity: KCloudWorkoutAlertRoom) : Long

    @Update suspend abstract override fun update(entity: KCloudWorkoutAlertRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudWorkoutAlertRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudWorkoutAlert WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudWorkoutAlertRoom?

    @Query("SELECT * FROM KCloudWorkoutAlert WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudWorkoutAlertRoom?

    @Query("SELECT * FROM KCloudWorkoutAlert WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudWorkoutAlertRoom?
    
    @Query("SELECT * FROM KCloudWorkoutAlert ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudWorkoutAlertRoom>

    /**
     * Filters solely on userClId, so results for different users never mix; an empty list means
     * the user has none.
     */
    @Query("SELECT * FROM KCloudWorkoutAlert WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudWorkoutAlertRoom>

    @Query("DELETE FROM KCloudWorkoutAlert")
    suspend abstract override fun hardDeleteAll()

    /**
     * Counts every row in the table across all users.
     */
    @Query("SELECT COUNT(*) FROM KCloudWorkoutAlert")
    suspend abstract override fun queryCount(): Int
}
