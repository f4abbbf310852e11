package com.ralrevio.kotlin_common.database.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room DB row of one cloud user id: the parent that the per-user tables' user_cl_id refers to.
 */
@Entity(tableName = "user_ids")
class KCloudUserIdRoom {
    @PrimaryKey
    @ColumnInfo(name = "cl_id") var clId: Long = 0L
}
