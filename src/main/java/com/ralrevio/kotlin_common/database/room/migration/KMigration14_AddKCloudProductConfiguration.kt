/*
 * Adds the KCloudProductConfiguration table and indexes it by clId; it extends the common
 * cloud-row layout with profileId, productTypeId and deleted columns.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration14_AddKCloudProductConfiguration : KMigration(14) {

    //region LOG
    override fun TAG() = "KMigration14_AddKCloudProductConfiguration"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // profileId, productTypeId and deleted are NOT NULL with no default, so every insert must
        // set them or SQLite rejects the row; userClId and updateTimeMs default to 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudProductConfiguration` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`clId` INTEGER NOT NULL, " +
                        "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                        "`profileId` TEXT NOT NULL, " +
                        "`productTypeId` INTEGER NOT NULL, " +
                        "`token` TEXT, " +
                        "`json` TEXT NOT NULL, " +
                        "`deleted` INTEGER NOT NULL, " +
                        "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudProductConfiguration_clId` ON `KCloudProductConfiguration` (`clId`)")
    }
}
