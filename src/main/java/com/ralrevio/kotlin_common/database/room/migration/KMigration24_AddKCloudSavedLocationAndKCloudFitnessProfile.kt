/*
 * Creates the KCloudSavedLocation and KCloudFitnessProfile tables, which share one column layout,
 * and indexes each on clId. The number 24 goes to the KMigration constructor and TAG names this
 * step. Every statement uses IF NOT EXISTS, so running it on a database that already has these
 * objects leaves them as they are instead of failing.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration24_AddKCloudSavedLocationAndKCloudFitnessProfile : KMigration(24) {

    override fun TAG(): String {
        return "KMigration24_AddKCloudSavedLocationAndKCloudFitnessProfile"
    }

    override fun migrate(
        connection: SQLiteConnection,
        startVersion: Int,
        endVersion: Int
    ) {

        // Only token may be null; userClId and updateTimeMs fall back to 0 when an insert leaves
        // them out.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSavedLocation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL DEFAULT 0, `token` TEXT, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSavedLocation_clId` ON `KCloudSavedLocation` (`clId`)")

        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudFitnessProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL DEFAULT 0, `token` TEXT, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFitnessProfile_clId` ON `KCloudFitnessProfile` (`clId`)")
    }
}
