/*
 * Room DAO for KCloudPlanRoom behind KCloudPlanDao. Besides the shared lookups by user_cl_id,
 * cl_id, db_id and token, it can list active plans, meaning rows whose is_completed column is 0,
 * either for one user or across all users.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.database.dao.KCloudPlanDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom

@Dao
abstract class KCloudPlanRoomDao : KCloudPlanDao<KCloudPlanRoom> {

    /**
     * A duplicate key makes the insert throw, and nothing is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudPlanRoom): Long

    @Query("SELECT * FROM KCloudPlanRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudPlanRoom>

    @Query("SELECT * FROM KCloudPlanRoom")
    abstract override suspend fun queryAll(): List<KCloudPlanRoom>

    /**
     * Rows whose is_completed is NULL do not satisfy the "= 0" test in SQL, so they are left out
     * along with completed ones.
     */
    @Query("SELECT * FROM KCloudPlanRoom WHERE user_cl_id = :userClId AND is_completed = 0")
    abstract override suspend fun queryActive(userClId: Long): List<KCloudPlanRoom>

    /**
     * Same active filter, without the user restriction.
     */
    @Query("SELECT * FROM KCloudPlanRoom WHERE is_completed = 0")
    abstract override suspend fun queryActive(): List<KCloudPlanRoom>

    @Query("SELECT * FROM KCloudPlanRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudPlanRoom?

    @Query("SELECT * FROM KCloudPlanRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudPlanRoom?

    @Query("SELECT * FROM KCloudPlanRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudPlanRoom?

    @Query("SELECT COUNT(*) FROM KCloudPlanRoom")
    abstract override suspend fun queryCount(): Int

    @Update
    abstract override suspend fun update(entity: KCloudPlanRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudPlanRoom)

    /**
     * Drops active and completed plans alike.
     */
    @Query("DELETE FROM KCloudPlanRoom")
    abstract override suspend fun hardDeleteAll()
}
