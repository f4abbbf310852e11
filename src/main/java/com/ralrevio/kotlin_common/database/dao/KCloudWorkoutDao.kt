/*
 * Declares Room queries for the KCloudWorkout table, with KDao providing insert, update and
 * delete. Workouts are listed for all users or for one userClId, fetched by dbId, clId or token,
 * or narrowed to those whose endEpochSeconds is 0. Single lookups return null when nothing
 * matches, and hardDeleteAll clears every workout of every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout

/**
 * Every WorkoutT subtype is read from the KCloudWorkout table named in the SQL.
 */
interface KCloudWorkoutDao<WorkoutT : KCloudWorkout> : KDao<WorkoutT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudWorkout")
    suspend fun queryAll(
    ) : List<WorkoutT>

    /**
     * Returns one user's workouts, finished or not, in no guaranteed order.
     */
    @Query("SELECT * FROM KCloudWorkout WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<WorkoutT>

    /**
     * A workout counts as active only while endEpochSeconds is exactly 0; any nonzero end time
     * excludes it.
     */
    @Query("SELECT * FROM KCloudWorkout WHERE endEpochSeconds==0")
    suspend fun queryActive() : List<WorkoutT>

    /**
     * Applies the same endEpochSeconds == 0 test, limited to one user.
     */
    @Query("SELECT * FROM KCloudWorkout WHERE endEpochSeconds==0 AND userClId =:userClId")
    suspend fun queryActive(
        userClId: Long
    ) : List<WorkoutT>

    /**
     * Returns null when no workout has this dbId.
     */
    @Query("SELECT * FROM KCloudWorkout WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : WorkoutT?

    @Query("SELECT * FROM KCloudWorkout WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : WorkoutT?

    @Query("SELECT * FROM KCloudWorkout WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : WorkoutT?

    /**
     * Return the Workouts of the given user to be used for bookend sync.
     */
    suspend fun queryForBookendSync(
        userClId: Long
    ) : List<WorkoutT>

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudWorkout")
    suspend fun hardDeleteAll()
}
