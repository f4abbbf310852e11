/*
 * Moves the schema from version 4 to 5 by adding a userClId column to the five tables that
 * migration 4 built without one. SQLite only accepts a NOT NULL added column with a non-null
 * default, so existing rows read 0 until rewritten.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration05_AddUserClIdToAllEntities : KMigration(5) {

    override fun TAG() = "KMigration05_AddUserClIdToAllEntities"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        connection.execSQL("ALTER TABLE 'KCloudConnectedApp' ADD COLUMN 'userClId' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudConnectedAppDevice' ADD COLUMN 'userClId' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudConnectedAppUser' ADD COLUMN 'userClId' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudRoute' ADD COLUMN 'userClId' INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE 'KCloudWorkoutAlert' ADD COLUMN 'userClId' INTEGER NOT NULL DEFAULT 0")
    }
}
