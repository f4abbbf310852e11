/*
 * Moves the schema from version 5 to 6 by creating the KCloudPlan table, with a json body, a
 * userClId defaulting to 0 and a deleted flag, and a unique index on clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration06_AddKCloudPlan : KMigration(6) {

    override fun TAG() = "KMigration06_AddKCloudPlan"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // deleted has no default, so every insert must give it a value.
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudPlan` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `userClId` INTEGER NOT NULL DEFAULT 0,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `deleted` INTEGER NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
        connection.execSQL(sql)

        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudPlan_clId` ON `KCloudPlan` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }
}
