/*
 * Adds the KCloudLog table, with the common cloud-row columns plus logSyncType and a non-unique
 * index on clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration22_AddKCloudLog : KMigration(22) {

    //region LOG
    override fun TAG() = "KMigration22_AddKCloudLog"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // logSyncType is NOT NULL without a default, so every insert must give it; userClId and
        // updateTimeMs default to 0, and token alone may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudLog` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`logSyncType` INTEGER NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudLog_clId` ON `KCloudLog` (`clId`)")
    }
}
