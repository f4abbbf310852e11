/*
 * Moves the schema from version 9 to 10 by creating the KCloudSegment table, laid out like
 * KCloudPlan with a json body, userClId defaulting to 0 and a deleted flag, plus a unique index on
 * clId.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration10_AddKCloudSegment : KMigration(10) {

    override fun TAG() = "KMigration10_AddKCloudSegment"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // deleted has no default, so inserts must supply it.
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudSegment` (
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
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudSegment_clId` ON `KCloudSegment` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }
}
