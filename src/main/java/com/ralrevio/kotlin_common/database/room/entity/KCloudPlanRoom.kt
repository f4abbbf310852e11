/*
 * Persists plans in the plans table, one row per (user_cl_id, id) pair, with the JSON body saved
 * as text. The foreign key deletes a user's plans along with that user row, and a separate deleted
 * column records the deleted state outside the JSON.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import kotlinx.serialization.json.JsonObject

/**
 * Room DB KCloudPlan entity.
 */
@Entity(tableName = "plans",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudPlanRoom : KCloudPlan() {

    /**
     * Indexed foreign-key column that references the user table's cl_id.
     */
    @ColumnInfo(name = "user_cl_id", index = true) override var userClId = 0L

    @ColumnInfo(name = "cl_id") override var clId = 0L

    /**
     * This is the second half of the composite key and needs to be unique only within one user.
     */
    @ColumnInfo(name = "id") override var id: Long = 0L
    
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json") override var jsonStr: String = "{}"
    
    @ColumnInfo(name = "token") override var token: String? = null

    @ColumnInfo(name = "update_time_ms") override var updateTimeMs: Long = 0L

    /**
     * Defaults to false; Room keeps it as an integer column, and flagging a plan leaves its row in
     * place.
     */
    @ColumnInfo(name = "deleted") override var deleted: Boolean = false

    // Not stored as a column
    @Ignore override var json: JsonObject? = null

}
