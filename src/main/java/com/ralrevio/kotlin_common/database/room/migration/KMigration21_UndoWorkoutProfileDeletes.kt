/*
 * Marks every KCloudWorkoutProfile row as not deleted, in both its json text and its deleted
 * column, and zeroes updateTimeMs.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration21_UndoWorkoutProfileDeletes : KMigration(21) {

    //region LOG
    override fun TAG() = "KMigration21_UndoWorkoutProfileDeletes"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // Plain text replace, so only the exact unspaced form matches: "#deleted":true becomes
        // "#deleted":false, while "#deleted": true stays as it is.
        connection.execSQL("UPDATE KCloudWorkoutProfile SET json = REPLACE(json, '\"#deleted\":true', '\"#deleted\":false')")
        connection.execSQL("UPDATE KCloudWorkoutProfile SET deleted = 0")
        connection.execSQL("UPDATE KCloudWorkoutProfile SET updateTimeMs = 0")
    }
}
