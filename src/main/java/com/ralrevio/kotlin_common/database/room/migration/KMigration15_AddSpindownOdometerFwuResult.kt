/*
 * Creates four cloud tables in one migration: KCloudAutoSpindownResult, KCloudSpindownResult,
 * KCloudDeviceOdometerLog and KCloudFwuResult. They share one column layout, and each gets a
 * non-unique clId index right after its table, so a change to the layout has to be made in all
 * four statements.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration15_AddSpindownOdometerFwuResult : KMigration(15) {

    //region LOG
    override fun TAG() = "KMigration15_AddSpindownOdometerFwuResult"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // Only clId and json are required on insert; token may be null, and userClId and
        // updateTimeMs default to 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudAutoSpindownResult` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        // Plain index, matching the non-unique clId indexes the version 11 migration put on the
        // other cloud tables.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudAutoSpindownResult_clId` ON `KCloudAutoSpindownResult` (`clId`)")

        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSpindownResult` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSpindownResult_clId` ON `KCloudSpindownResult` (`clId`)")

        // With IF NOT EXISTS, an existing table or index of the same name is left as it is instead
        // of raising an error, and its columns are not checked against this layout.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudDeviceOdometerLog` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudDeviceOdometerLog_clId` ON `KCloudDeviceOdometerLog` (`clId`)")

        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudFwuResult` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`clId` INTEGER NOT NULL, " +
                "`userClId` INTEGER NOT NULL DEFAULT 0, " +
                "`token` TEXT, " +
                "`json` TEXT NOT NULL, " +
                "`updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFwuResult_clId` ON `KCloudFwuResult` (`clId`)")
    }
}
