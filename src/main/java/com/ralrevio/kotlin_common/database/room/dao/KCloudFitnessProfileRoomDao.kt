/*
 * Stores and retrieves KCloudFitnessProfileRoom rows for KCloudFitnessProfileDao, with Room
 * supplying each method body from its annotation. Reads can be narrowed to one user by user_cl_id,
 * or to one row by cl_id, db_id or token. The count and the hard delete act on the whole table.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessProfileDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessProfileRoom

@Dao
abstract class KCloudFitnessProfileRoomDao : KCloudFitnessProfileDao<KCloudFitnessProfileRoom> {

    /**
     * ABORT means an insert with an existing key throws and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudFitnessProfileRoom): Long

    @Query("SELECT * FROM KCloudFitnessProfileRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudFitnessProfileRoom>

    @Query("SELECT * FROM KCloudFitnessProfileRoom")
    abstract override suspend fun queryAll(): List<KCloudFitnessProfileRoom>

    /**
     * Returns null if no profile has the given cl_id.
     */
    @Query("SELECT * FROM KCloudFitnessProfileRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudFitnessProfileRoom?

    @Query("SELECT * FROM KCloudFitnessProfileRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudFitnessProfileRoom?

    @Query("SELECT * FROM KCloudFitnessProfileRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudFitnessProfileRoom?

    @Query("SELECT COUNT(*) FROM KCloudFitnessProfileRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Returns the number of rows updated, which is 0 when the primary key is not found.
     */
    @Update
    abstract override suspend fun update(entity: KCloudFitnessProfileRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudFitnessProfileRoom)

    @Query("DELETE FROM KCloudFitnessProfileRoom")
    abstract override suspend fun hardDeleteAll()
}
