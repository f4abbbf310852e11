/*
 * Stores workouts in the KCloudWorkout table through Room and adds two filtered views on top of
 * the usual lookups, lists and counts. The active queries return undeleted workouts whose
 * startTimeMs is still 0. queryForBookendSync returns undeleted workouts with a nonzero
 * startTimeMs. For one user the two lists never overlap. Lists are ordered by ascending clId.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom

@Dao
abstract class KCloudWorkoutRoomDao : KCloudWorkoutDao<KCloudWorkoutRoom> {

    @Insert suspend abstract override fun insert(entity: KCloudWorkoutRoom) : Long

    @Update suspend abstract override fun update(entity: KCloudWorkoutRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudWorkoutRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudWorkout WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudWorkoutRoom?

    @Query("SELECT * FROM KCloudWorkout WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudWorkoutRoom?

    @Query("SELECT * FROM KCloudWorkout WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudWorkoutRoom?

    @Query("SELECT * FROM KCloudWorkout WHERE deleted = FALSE and startTimeMs = 0 ORDER BY clId ASC")
    suspend abstract override fun queryActive() : List<KCloudWorkoutRoom>

    /**
     * A workout is active only while undeleted with startTimeMs 0; a row with deleted false and
     * startTimeMs 1000 is left out.
     */
    @Query("SELECT * FROM KCloudWorkout WHERE userClId = :userClId AND deleted = FALSE and startTimeMs = 0 ORDER BY clId ASC")
    suspend abstract override fun queryActive(userClId: Long) : List<KCloudWorkoutRoom>

    @Query("SELECT * FROM KCloudWorkout ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudWorkoutRoom>

    @Query("SELECT * FROM KCloudWorkout WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudWorkoutRoom>

    // Non-deleted workouts of the user that have a start time
    suspend override fun queryForBookendSync(userClId: Long) : List<KCloudWorkoutRoom> {
        // Loads all of the user's rows through the SQL query, then filters in memory, keeping
        // queryAll's ascending clId order.
        return  queryAll(userClId)
            .filter { it.deleted == false }
            .filter { it.startTimeMs != 0L }
    }
    @Query("DELETE FROM KCloudWorkout")
    suspend abstract override fun hardDeleteAll()

    @Query("SELECT COUNT(*) FROM KCloudWorkout")
    suspend abstract override fun queryCount(): Int
}
