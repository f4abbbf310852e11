/*
 * Persists heart rate zone records in heart_rate_zones, keyed per user by (user_cl_id, id) and
 * removed with the owning user row. Along with the shared columns, it stores a deleted flag that
 * is kept outside the JSON body.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone
import kotlinx.serialization.json.JsonObject

@Entity(tableName = "heart_rate_zones",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudHeartRateZoneRoom : KCloudHeartRateZone() {

    /**
     * Indexed foreign-key column that references KCloudUserIdRoom.cl_id.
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
     * Together with user_cl_id, this forms the primary key; a duplicate pair conflicts on insert.
     */
    @ColumnInfo(name = "id")
    override var id: Long = 0
    
    /**
     * Stored as an integer column that defaults to false; a flagged row stays in the table.
     */
    @ColumnInfo(name = "deleted")
    override var deleted: Boolean = false

    // Not stored as a column
    @Ignore
    override var json: JsonObject? = null

}
