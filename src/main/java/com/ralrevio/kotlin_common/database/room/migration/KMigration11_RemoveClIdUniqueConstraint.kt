/*
 * Rewrites the clId indexes of ten cloud tables as plain indexes, so several rows may share one
 * clId. It then rebuilds the connected-app user and device tables from scratch. The statements run
 * in order on the connection passed to migrate. IF EXISTS and IF NOT EXISTS keep each step from
 * failing when the object is already absent or present.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** to remove unique constraint from clId column of the cloud tables */
class KMigration11_RemoveClIdUniqueConstraint : KMigration(11) {

    //region LOG
    override fun TAG() = "KMigration11_RemoveClIdUniqueConstraint"
    //endregion

    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // Each index is dropped by its own name first. The CREATE INDEX IF NOT EXISTS statements
        // below silently skip a name that already exists, so without this drop the old unique
        // index of that name would stay in place.
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudBikingProfile_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudConnectedApp_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudFitnessApp_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudHeartRateZone_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudPlan_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudPowerZone_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudRoute_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudSegment_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudSpeedZone_clId'")
        connection.execSQL("DROP INDEX IF EXISTS 'index_KCloudWorkoutProfile_clId'")

        // Recreated without UNIQUE, so a second row with, say, clId 7 in KCloudRoute no longer
        // fails with a constraint error, while the index still covers the clId column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudBikingProfile_clId` ON `KCloudBikingProfile` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedApp_clId` ON `KCloudConnectedApp` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFitnessApp_clId` ON `KCloudFitnessApp` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudHeartRateZone_clId` ON `KCloudHeartRateZone` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudPlan_clId` ON `KCloudPlan` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudPowerZone_clId` ON `KCloudPowerZone` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudRoute_clId` ON `KCloudRoute` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSegment_clId` ON `KCloudSegment` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSpeedZone_clId` ON `KCloudSpeedZone` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudWorkoutProfile_clId` ON `KCloudWorkoutProfile` (`clId`)")

        // Both tables are dropped rather than altered, so any rows they held are lost. They are
        // then recreated with the same column set and with non-unique indexes only.
        connection.execSQL("DROP TABLE IF EXISTS KCloudConnectedAppUser")
        connection.execSQL("DROP TABLE IF EXISTS KCloudConnectedAppDevice")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudConnectedAppUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `connectedAppClId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL DEFAULT 0, `token` TEXT, `json` TEXT NOT NULL, `updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_clId` ON `KCloudConnectedAppUser` (`clId`)")
        // Second plain index, on connectedAppClId, so that column is indexed alongside clId in the
        // user table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_connectedAppClId` ON `KCloudConnectedAppUser` (`connectedAppClId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudConnectedAppDevice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `connectedAppClId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL DEFAULT 0, `token` TEXT, `json` TEXT NOT NULL, `updateTimeMs` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppDevice_clId` ON `KCloudConnectedAppDevice` (`clId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppDevice_connectedAppClId` ON `KCloudConnectedAppDevice` (`connectedAppClId`)")
    }
}
