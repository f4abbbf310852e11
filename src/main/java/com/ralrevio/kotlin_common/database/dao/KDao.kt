package com.ralrevio.kotlin_common.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.ralrevio.kotlin_common.database.entity.KEntity

/**
 * Shared insert, delete and count for each entity DAO. insert uses REPLACE: SQLite deletes any row
 * clashing on a primary or unique key, inserts the new one and returns its rowid. delete matches
 * on the primary key and does nothing if the row is gone. queryCount counts rows of every user;
 * prefer a per-user count such as queryCount(userClId).
 */
interface KDao<EntityT : KEntity>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Count
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Get the number of entities currently in the db.
     * Do not use this as this doesn't filter for the currently logged in user!
     */
    @Suppress("DEPRECATION")
    @Deprecated("Do not use as this doesn't filter for the currently logged in user")
    suspend fun queryCount(
    ) : Int

    // ---------------------------------------------------------------------------------------------------------------
    // Insert
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Insert a new entity.
     * If the entity already exists then it is replaced.
     * @param entity - The entity to add.
     * @return The entities newly generated dbId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(
        entity: EntityT
    ) : Long

    // ---------------------------------------------------------------------------------------------------------------
    // Update
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Update an existing entity which must be identified by either dbId or clId.
     * @param entity - The entity to update.
     * @return The number of db rows effected.
     */
    suspend fun update(
        entity: EntityT
    ) : Int

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Delete an existing entity.
     * @param entity - The entity to delete.
     */
    @Delete
    suspend fun delete(
        entity: EntityT
    )
}
