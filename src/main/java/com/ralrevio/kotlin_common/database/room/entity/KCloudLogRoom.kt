/*
 * Maps log file records onto the log_files table, keyed by owning user plus id and cascade-deleted
 * with the user row. In addition to the JSON text, token and update time, each row records its
 * KCruxLogSyncType in its own column.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.database.entity.KCloudLog
import kotlinx.serialization.json.JsonObject

/**
 * Room DB KCloudLog entity.
 */
@Entity(tableName = "log_files",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudLogRoom : KCloudLog() {

    /**
     * Indexed because it is the foreign-key child column, which keeps cascade deletes from
     * scanning the table.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L

    @ColumnInfo(name = "cl_id") override var clId = 0L
    
    @ColumnInfo(name = "id") override var id: Long = 0L

    /**
     * Gives this class its own annotated field for the JSON text, which defaults to an empty
     * object.
     */
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"

    @ColumnInfo(name = "token") override var token: String? = null

    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L

    /**
     * A row that never has this set is stored with KCruxLogSyncType.APP.
     */
    @ColumnInfo(name = "log_sync_type") override var logSyncType = KCruxLogSyncType.APP
    
    // Not stored as a column
    @Ignore override var json: JsonObject? = null
    
}
