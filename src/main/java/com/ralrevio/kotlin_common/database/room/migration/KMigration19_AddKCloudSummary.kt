/*
 * Adds the KCloudSummary table and a non-unique clId index on it, using the common cloud-row
 * columns plus a deleted flag.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration19_AddKCloudSummary : KMigration(19) {

    //region LOG
    override fun TAG() = "KMigration19_AddKCloudSummary"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // deleted has no default, unlike userClId and updateTimeMs, so each insert has to supply a
        // value or the NOT NULL constraint fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSummary` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`deleted` INTEGER NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSummary_clId` ON `KCloudSummary` (`clId`)")
    }
}
