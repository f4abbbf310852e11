/*
 * Stores device odometer log records in device_odometer_logs. Rows are keyed by owning user plus
 * id, hold the record as JSON text with a token and an update time, and are cascade-deleted along
 * with their user row.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceOdometerLog
import kotlinx.serialization.json.JsonObject

/**
 * With onDelete CASCADE, removing the KCloudUserIdRoom row whose cl_id equals user_cl_id deletes
 * all of that user's odometer logs.
 */
@Entity(tableName = "device_odometer_logs",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudDeviceOdometerLogRoom : KCloudDeviceOdometerLog() {

    /**
     * Indexed because it is the foreign-key child column.
     */
    @ColumnInfo(name = "user_cl_id", index = true)
    override var userClId: Long = 0

    @ColumnInfo(name = "cl_id")
    override var clId: Long = 0

    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json")
    override var jsonStr: String = "{}"

    @ColumnInfo(name = "token")
    override var token: String? = null

    @ColumnInfo(name = "update_time_ms")
    override var updateTimeMs: Long = 0

    /**
     * Combined with user_cl_id, this forms the primary key, so an id may recur across users but
     * not within one user.
     */
    @ColumnInfo(name = "id")
    override var id: Long = 0

    // Not stored as a column
    @Ignore
    override var json: JsonObject? = null

}
