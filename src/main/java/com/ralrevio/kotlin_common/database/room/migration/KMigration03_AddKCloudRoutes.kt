/*
 * Moves the schema from version 2 to 3 by creating the KCloudRoute table, which keeps each route
 * as one json text column, plus a unique index on clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration03_AddKCloudRoutes : KMigration(3) {

    override fun TAG() = "KMigration03_AddKCloudRoutes"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudRoute` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()

        connection.execSQL(sql)

        // The index name follows the index_<table>_<column> form that migration 4 builds for every
        // table.
        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudRoute_clId` ON `KCloudRoute` (`clId`)
        """.trimIndent()

        connection.execSQL(sql2)
    }

}
