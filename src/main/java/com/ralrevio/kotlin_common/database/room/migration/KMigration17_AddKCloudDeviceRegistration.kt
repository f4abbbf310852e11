/*
 * Adds the KCloudDeviceRegistration table with a clId index, adding serialNumber and dirty to the
 * common cloud-row columns.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration17_AddKCloudDeviceRegistration : KMigration(17) {

    //region LOG
    override fun TAG() = "KMigration17_AddKCloudDeviceRegistration"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // serialNumber must be given on insert. dirty defaults to 1, so a row inserted without it
        // starts as 1, while userClId and updateTimeMs start at 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudDeviceRegistration` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`serialNumber` TEXT NOT NULL, " +
                "'dirty' INTEGER NOT NULL DEFAULT 1, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudDeviceRegistration_clId` ON `KCloudDeviceRegistration` (`clId`)")
    }
}
