/*
 * Persists device agreement records in device_agreements, one row per (user_cl_id, id) pair. The
 * JSON text column carries the record body, and the foreign key removes a user's agreements when
 * that user row is deleted.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceAgreement
import kotlinx.serialization.json.JsonObject

/**
 * Room entity.
 */
@Entity(tableName = "device_agreements",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudDeviceAgreementRoom : KCloudDeviceAgreement() {

    /**
     * Indexed foreign-key column, which keeps cascade deletes from the parent user table cheap.
     */
    @ColumnInfo(name = "user_cl_id", index = true)
    override var userClId: Long = 0

    @ColumnInfo(name = "cl_id")
    override var clId: Long = 0

    /**
     * Needs its own annotated backing field here; the column defaults to the empty-object text.
     */
    @Suppress("RedundantOverride")
    @ColumnInfo(name = "json")
    override var jsonStr: String = "{}"

    @ColumnInfo(name = "token")
    override var token: String? = null

    @ColumnInfo(name = "update_time_ms")
    override var updateTimeMs: Long = 0

    /**
     * This is the second half of the composite key, so ids only need to be unique within one user.
     */
    @ColumnInfo(name = "id")
    override var id: Long = 0

    // Not stored as a column
    @Ignore
    override var json: JsonObject? = null
    
}
