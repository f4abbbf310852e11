/*
 * Adds the KCloudDeviceAgreement table, with the same id, clId, userClId, token, json and
 * updateTimeMs layout as the other cloud tables, plus a non-unique index on clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration12_AddKCloudDeviceAgreement : KMigration(12) {

    //region LOG
    override fun TAG() = "KMigration12_AddKCloudDeviceAgreement"
    //endregion

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // Only clId and json must be supplied on insert; userClId and updateTimeMs fall back to 0,
        // and token may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudDeviceAgreement` (" +
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "`clId` INTEGER NOT NULL, " +
            "`userClId` INTEGER NOT NULL DEFAULT 0, " +
            "`token` TEXT, " +
            "`json` TEXT NOT NULL, " +
            "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudDeviceAgreement_clId` ON `KCloudDeviceAgreement` (`clId`)")
    }
}
