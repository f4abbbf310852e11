/*
 * Persists a biking profile in the biking_profiles table. Rows are scoped to an owning user
 * through the composite key (user_cl_id, id) and are removed automatically when that user's
 * KCloudUserIdRoom row is deleted. Only the JSON text is stored; the JsonObject field stays out of
 * the schema.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudBikingProfile
import kotlinx.serialization.json.JsonObject

/**
 * KCloudBikingProfileRoom for Room.
 */
@Entity(tableName = "biking_profiles",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudBikingProfileRoom : KCloudBikingProfile() {
    
    /**
     * Indexed foreign-key column, which spares the cascade delete a full table scan.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L
    
    @ColumnInfo(name = "cl_id") override var clId: Long = 0L
    
    @ColumnInfo(name = "id") override var id: Long = 0L
    
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"
    
    /**
     * This column is nullable and is null by default, so rows may be saved without a token.
     */
    @ColumnInfo(name = "token") override var token: String? = null
    
    /**
     * Defaults to 0 until the caller sets a time in milliseconds.
     */
    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L
    
    // Not stored as a column
    @Ignore override var json: JsonObject? = null
    
}
