/*
 * Maps a connected-app user link onto the connected_app_users table, keyed by (user_cl_id, id).
 * Rows are cascade-deleted when the owning user row goes. Besides the shared columns, it also
 * persists the cl_id of the connected app it refers to.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import kotlinx.serialization.json.JsonObject

/**
 * Room entity.
 */
@Entity(tableName = "connected_app_users",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudConnectedAppUserRoom : KCloudConnectedAppUser() {

    /**
     * Indexed because it is the child side of the foreign key to KCloudUserIdRoom.cl_id.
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

    override var connectedAppClId: Long = 0

    /**
     * Together with user_cl_id, this forms the primary key; inserting a second row with the same
     * pair conflicts.
     */
    @ColumnInfo(name = "id")
    override var id: Long = 0

    // Not stored as a column
    @Ignore
    override var json: JsonObject? = null

}
