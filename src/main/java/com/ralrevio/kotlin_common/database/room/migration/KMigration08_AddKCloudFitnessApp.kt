/*
 * Moves the schema from version 7 to 8 by creating the KCloudFitnessApp table with a json body and
 * userClId defaulting to 0, then a unique index on clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration08_AddKCloudFitnessApp : KMigration(8) {

    override fun TAG() = "KMigration08_AddKCloudFitnessApp"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudFitnessApp` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `userClId` INTEGER NOT NULL DEFAULT 0,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
        connection.execSQL(sql)

        // Duplicate clId values are rejected by this index, so each cloud record maps to at most
        // one row.
        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudFitnessApp_clId` ON `KCloudFitnessApp` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }
}
