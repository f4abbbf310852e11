/*
 * Moves the schema from version 6 to 7 by adding a deleted column to the three zone tables that
 * migration 4 created, filled with 0 for existing rows.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration07_AddDeletedToZones : KMigration(7) {

    override fun TAG() = "KMigration07_AddDeletedToZones"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        connection.execSQL("ALTER TABLE 'KCloudHeartRateZone' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudPowerZone' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudSpeedZone' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0")
    }
}
