/*
 * Adds a deleted flag to KCloudRoute.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration13_AddDeletedToKCloudRoute : KMigration(13) {

    //region LOG
    override fun TAG() = "KMigration13_AddDeletedToKCloudRoute"
    //endregion

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // SQLite only accepts an added NOT NULL column when it has a default, so every existing
        // route gets deleted = 0.
        connection.execSQL("ALTER TABLE 'KCloudRoute' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0")
    }
}
