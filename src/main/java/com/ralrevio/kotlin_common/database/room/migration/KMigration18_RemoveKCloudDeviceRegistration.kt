/*
 * Drops the KCloudDeviceRegistration table added at version 17, together with its clId index and
 * all stored rows; nothing is copied elsewhere first.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KMigration18_RemoveKCloudDeviceRegistration : KMigration(18) {

    //region LOG
    override fun TAG() = "KMigration18_RemoveKCloudDeviceRegistration"
    //endregion


    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        connection.execSQL("DROP TABLE IF EXISTS `KCloudDeviceRegistration`")
    }
}
