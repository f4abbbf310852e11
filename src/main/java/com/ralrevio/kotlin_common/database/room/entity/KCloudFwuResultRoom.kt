/*
 * Stores firmware update results in fwu_results, one row per (user_cl_id, id). The foreign key
 * cascades deletes from KCloudUserIdRoom, and only the JSON text is saved, not the in-memory
 * JsonObject.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudFwuResult
import kotlinx.serialization.json.JsonObject

/**
 * Room DB KCloudFwuResult entity.
 */
@Entity(tableName = "fwu_results",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudFwuResultRoom : KCloudFwuResult() {

    /**
     * Indexed because it is the foreign-key child column that the cascade looks up.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L

    @ColumnInfo(name = "cl_id") override var clId = 0L

    /**
     * This is the second half of the composite key, so ids repeat safely across users.
     */
    @ColumnInfo(name = "id") override var id: Long = 0L

    /**
     * Own annotated backing field for the json column, with an empty JSON object as the default.
     */
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"

    @ColumnInfo(name = "token") override var token: String? = null

    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L

    // Not stored as a column
    @Ignore override var json: JsonObject? = null

}
