/*
 * Stores connected-app records in the connected_apps table, keyed per user by (user_cl_id, id) and
 * cascade-deleted with the parent user row. Apart from the shared JSON, token and timestamp
 * columns, the icon data string gets its own column, so it is stored next to the JSON body rather
 * than inside it.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import kotlinx.serialization.json.JsonObject

/**
 * Room entity.
 */
@Entity(tableName = "connected_apps",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudConnectedAppRoom : KCloudConnectedApp() {

    /**
     * This foreign-key column is indexed, and its value must match an existing KCloudUserIdRoom
     * cl_id, or the insert breaks the foreign key.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L

    @ColumnInfo(name = "cl_id") override var clId = 0L

    @ColumnInfo(name = "id") override var id: Long = 0L
    
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"

    @ColumnInfo(name = "token") override var token: String? = null

    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L
    
    /**
     * This column is non-nullable, so Room rejects a null value here, and it is stored outside the
     * json column.
     */
    @ColumnInfo(name = "icon_image_data_string") override var iconImageDataString: String = ""
    
    // Not stored as a column
    @Ignore override var json: JsonObject? = null
    
}
