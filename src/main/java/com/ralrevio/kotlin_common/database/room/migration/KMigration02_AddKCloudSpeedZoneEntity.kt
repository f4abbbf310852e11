/*
 * Moves the schema from version 1 to 2 by creating the KCloudSpeedZoneEntity table and a unique
 * index on its clId column. Both statements use IF NOT EXISTS, so running them on a database that
 * already has them does nothing.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration02_AddKCloudSpeedZoneEntity : KMigration(2) {

    override fun TAG() = "KMigration02_AddKCloudSpeedZoneEntity"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudSpeedZoneEntity` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `userId` INTEGER NOT NULL,
                `token` TEXT,
                `name` TEXT NOT NULL,
                `isPrimary` INTEGER NOT NULL,
                `zone1` REAL,
                `zone2` REAL,
                `zone3` REAL,
                `zone4` REAL,
                `zone5` REAL,
                `zone6` REAL,
                `zone7` REAL,
                `zone8` REAL,
                `zone9` REAL,
                `zone10` REAL,
                `zoneCount` INTEGER,
                `thresholdSpeed` REAL,
                `age` REAL,
                `originatorTypeId` INTEGER,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
        connection.execSQL(sql)

        // The unique index makes a second row with the same clId fail to insert; migration 4 later
        // drops this table and replaces it with KCloudSpeedZone.
        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudSpeedZoneEntity_clId` ON `KCloudSpeedZoneEntity` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }
}
