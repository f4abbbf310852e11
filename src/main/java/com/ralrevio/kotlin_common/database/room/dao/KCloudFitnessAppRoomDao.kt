/*
 * Room implementation of KCloudFitnessAppDao over the KCloudFitnessAppRoom table. There is no
 * per-user query, so the list and count methods span every stored row.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessAppDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessAppRoom

@Dao
abstract class KCloudFitnessAppRoomDao : KCloudFitnessAppDao<KCloudFitnessAppRoom> {

    /**
     * A key conflict makes this throw rather than replace the row; success returns the inserted
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudFitnessAppRoom): Long

    @Query("SELECT * FROM KCloudFitnessAppRoom")
    abstract override suspend fun queryAll(): List<KCloudFitnessAppRoom>

    /**
     * Null when no row has this cl_id; with duplicates only the first row read is returned.
     */
    @Query("SELECT * FROM KCloudFitnessAppRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudFitnessAppRoom?

    @Query("SELECT * FROM KCloudFitnessAppRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudFitnessAppRoom?

    @Query("SELECT * FROM KCloudFitnessAppRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudFitnessAppRoom?

    @Query("SELECT COUNT(*) FROM KCloudFitnessAppRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudFitnessAppRoom): Int

    /**
     * Matches on the entity's primary key, and deleting an absent row does nothing.
     */
    @Delete
    abstract override suspend fun delete(entity: KCloudFitnessAppRoom)

    @Query("DELETE FROM KCloudFitnessAppRoom")
    abstract override suspend fun hardDeleteAll()
}
