/*
 * Maps an auto spindown result onto the auto_spindown_results table. Each row is keyed by the
 * owning user's cl_id together with its own id, so the same id can appear once under each user.
 * The record body is kept as JSON text in one column, while the parsed JsonObject lives only in
 * memory.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudAutoSpindownResult
import kotlinx.serialization.json.JsonObject

/**
 * Room DB KCloudAutoSpindownResult entity.
 */
@Entity(tableName = "auto_spindown_results",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
/**
 * Because the foreign key uses CASCADE, deleting the parent KCloudUserIdRoom row also deletes
 * every result row whose user_cl_id matches it.
 */
class KCloudAutoSpindownResultRoom : KCloudAutoSpindownResult() {
    
    /**
     * This is the foreign-key child column, and it is indexed so that deleting or updating a
     * parent user does not force a full scan of this table.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L
    
    @ColumnInfo(name = "cl_id") override var clId = 0L
    
    @ColumnInfo(name = "id") override var id: Long = 0L
    
    /**
     * The override gives this class its own annotated backing field for the column, which the
     * inspection would otherwise flag as redundant; new rows start as an empty JSON object.
     */
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"
    
    @ColumnInfo(name = "token") override var token: String? = null
    
    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L
    
    // Not stored as a column
    @Ignore override var json: JsonObject? = null
    
}
