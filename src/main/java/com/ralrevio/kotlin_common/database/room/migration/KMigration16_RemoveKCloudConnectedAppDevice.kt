/*
 * Drops the KCloudConnectedAppDevice table that the version 11 migration rebuilt, discarding its
 * rows; IF EXISTS keeps this from failing when the table is absent.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration16_RemoveKCloudConnectedAppDevice : KMigration(16) {

    //region LOG
    override fun TAG() = "KMigration16_RemoveKCloudConnectedAppDevice"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        connection.execSQL("DROP TABLE IF EXISTS `KCloudConnectedAppDevice`")
    }
}
