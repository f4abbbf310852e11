/*
 * Persists fitness application records in the android_fitness_applications table; note that the
 * table name does not follow the class name. Each row belongs to one user through the composite
 * key (user_cl_id, id) and disappears when that user row is deleted. The body is kept as JSON
 * text, and the parsed object is not persisted.
 */
package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import kotlinx.serialization.json.JsonObject

/**
 * Cloud FitnessApp Room persistence.
 */
@Entity(tableName = "android_fitness_applications",
        primaryKeys = ["user_cl_id", "id"],
        foreignKeys = [ForeignKey(entity = KCloudUserIdRoom::class,
                                  parentColumns = ["cl_id"],
                                  childColumns = ["user_cl_id"],
                                  onDelete = ForeignKey.CASCADE)])
class KCloudFitnessAppRoom : KCloudFitnessApp() {

        /**
         * This indexed foreign-key column must reference an existing user cl_id when a row is
         * inserted.
         */
        @ColumnInfo(name = "user_cl_id", index = true)
        override var userClId: Long = 0

        @ColumnInfo(name = "cl_id")
        override var clId: Long = 0

        /**
         * The local override puts the column annotation on this class's own field; it defaults to
         * the text of an empty JSON object.
         */
        @Suppress("RedundantOverride")
        @ColumnInfo(name = "json")
        override var jsonStr: String = "{}"

        @ColumnInfo(name = "token")
        override var token: String? = null

        @ColumnInfo(name = "update_time_ms")
        override var updateTimeMs: Long = 0

        /**
         * This is the second primary-key column, and it is unique only within a single user.
         */
        @ColumnInfo(name = "id")
        override var id: Long = 0

        // Not stored as a column
        @Ignore
        override var json: JsonObject? = null
        
}
