/*
 * Stores summary rows in the KCloudSummary table through Room, with each abstract method
 * implemented from its annotated SQL. Single-entity writes sit beside reads by token, cloud id or
 * local primary key. Those reads return null when absent. There are also sorted lists and counts
 * over the table.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudSummaryDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudSummaryRoom

@Dao
abstract class KCloudSummaryRoomDao : KCloudSummaryDao<KCloudSummaryRoom> {

    /**
     * Returns the database-assigned row id of the inserted summary.
     */
    @Insert suspend abstract override fun insert(entity: KCloudSummaryRoom) : Long

    @Update suspend abstract override fun update(entity: KCloudSummaryRoom) : Int

    @Delete suspend abstract override fun delete(entity: KCloudSummaryRoom)

    ///////////////////////////////////////////////////////////////////////////

    @Query("SELECT * FROM KCloudSummary WHERE token = :token")
    suspend abstract override fun queryToken(token: String) : KCloudSummaryRoom?

    @Query("SELECT * FROM KCloudSummary WHERE clId = :clId")
    suspend abstract override fun queryClId(clId: Long) : KCloudSummaryRoom?

    @Query("SELECT * FROM KCloudSummary WHERE id = :dbId")
    suspend abstract override fun queryDbId(dbId: Long) : KCloudSummaryRoom?
    
    @Query("SELECT * FROM KCloudSummary ORDER BY clId ASC")
    suspend abstract override fun queryAll() : List<KCloudSummaryRoom>

    @Query("SELECT * FROM KCloudSummary WHERE userClId = :userClId ORDER BY clId ASC")
    suspend abstract override fun queryAll(userClId: Long) : List<KCloudSummaryRoom>

    @Query("DELETE FROM KCloudSummary")
    suspend abstract override fun hardDeleteAll()

    /**
     * Counts rows of all users together, including any marked deleted.
     */
    @Query("SELECT COUNT(*) FROM KCloudSummary")
    suspend abstract override fun queryCount(): Int
}
