/*
 * Moves the schema from version 8 to 9 by dropping KCloudWorkoutAlert with all its rows; IF EXISTS
 * keeps this from failing when the table is absent.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration09_RemoveKCloudWorkoutAlert : KMigration(9) {

    override fun TAG() = "KMigration09_RemoveKCloudWorkoutAlert"

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        connection.execSQL("DROP TABLE IF EXISTS `KCloudWorkoutAlert`")
    }
}
