/*
 * Moves the schema from version 3 to 4 by dropping ten earlier cloud tables and recreating them as
 * tables that keep each record's body in a json text column, so every dropped row is lost and
 * nothing is copied across. The migrate method runs every DROP first, then calls one private
 * builder per new table, and each builder creates its table and then a unique index on clId. Child
 * tables of KCloudConnectedApp and KCloudWorkoutProfile get a foreign key to the parent's clId
 * with cascading update and delete.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class KMigration04_AddJsonToAllEntities : KMigration(4) {

    override fun TAG() = "KMigration04_AddJsonToAllEntities"

    /**
     * Drops must precede creates because each CREATE uses IF NOT EXISTS; KCloudRoute keeps its
     * name, so without the earlier drop the old table would be silently kept.
     */
    override fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int) {
        // DROP TABLES

        connection.execSQL("DROP TABLE IF EXISTS KCloudBikingProfileEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudConnectedAppDeviceEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudConnectedAppEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudConnectedAppUserEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudHeartRateZoneEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudPowerZoneEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudRoute")
        connection.execSQL("DROP TABLE IF EXISTS KCloudSpeedZoneEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudWorkoutAlertEntity")
        connection.execSQL("DROP TABLE IF EXISTS KCloudWorkoutProfileEntity")

        // ADD TABLES

        createGenericTable(connection, "KCloudBikingProfile", includeUserClId = true)
        createGenericTable(connection, "KCloudHeartRateZone", includeUserClId = true)
        createGenericTable(connection, "KCloudPowerZone", includeUserClId = true)
        // Routes get no userClId column here; migration 5 adds it with a default of 0.
        createGenericTable(connection, "KCloudRoute", includeUserClId = false)
        createGenericTable(connection, "KCloudSpeedZone", includeUserClId = true)
        // KCloudConnectedApp is built before its device and user tables, whose foreign keys point
        // at its clId.
        createConnectedApp(connection)
        createConnectedAppDevices(connection)
        createConnectedAppUsers(connection)
        // KCloudWorkoutAlert is created before KCloudWorkoutProfile, which its foreign key names;
        // SQLite resolves that parent only when rows are written, so this order is accepted.
        createWorkoutAlertsTable(connection)
        createWorkoutProfilesTable(connection)
    }

    ////////////////////

    private fun createGenericTable(
        connection: SQLiteConnection,
        tableName: String,
        includeUserClId: Boolean
    ) {
        // With includeUserClId true the template puts a userClId INTEGER NOT NULL column after
        // clId; with false it adds nothing, giving id, clId, token, json, updateTimeMs.
        val sql = """
            CREATE TABLE IF NOT EXISTS `$tableName` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL, ${if (includeUserClId) "`userClId` INTEGER NOT NULL," else ""}
                `token` TEXT,
                `json` TEXT NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
        connection.execSQL(sql)

        // For tableName KCloudPowerZone this gives index_KCloudPowerZone_clId, the same
        // index_<table>_<column> form Room uses for its generated indices.
        val name = "index_${tableName}_clId"
        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `$name` ON `$tableName` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }

    private fun createConnectedApp(connection: SQLiteConnection) {
        // iconImageDataString is NOT NULL with no default, so every insert must supply it; this
        // table has no userClId until migration 5.
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudConnectedApp` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `iconImageDataString` TEXT NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
        connection.execSQL(sql)

        // This unique index lets the device and user tables use clId as a foreign key parent,
        // since SQLite needs that parent column to be unique.
        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudConnectedApp_clId` ON `KCloudConnectedApp` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)
    }

    private fun createConnectedAppDevices(connection: SQLiteConnection) {
        // ON DELETE CASCADE removes a device row when its app row is deleted, and ON UPDATE
        // CASCADE rewrites connectedAppClId when the app's clId changes, provided foreign key
        // enforcement is on.
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudConnectedAppDevice` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `connectedAppClId` INTEGER NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0,
                FOREIGN KEY(`connectedAppClId`) REFERENCES `KCloudConnectedApp`(`clId`) ON UPDATE CASCADE ON DELETE CASCADE
            )
        """.trimIndent()
        connection.execSQL(sql)

        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudConnectedAppDevice_clId` ON `KCloudConnectedAppDevice` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)

        val sql3 = """
            CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppDevice_connectedAppClId` ON `KCloudConnectedAppDevice` (`connectedAppClId`)
        """.trimIndent()
        connection.execSQL(sql3)
    }

    private fun createConnectedAppUsers(connection: SQLiteConnection) {
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudConnectedAppUser` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `connectedAppClId` INTEGER NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0,
                FOREIGN KEY(`connectedAppClId`) REFERENCES `KCloudConnectedApp`(`clId`) ON UPDATE CASCADE ON DELETE CASCADE
            )
        """.trimIndent()
        connection.execSQL(sql)

        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_clId` ON `KCloudConnectedAppUser` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)

        val sql3 = """
            CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_connectedAppClId` ON `KCloudConnectedAppUser` (`connectedAppClId`)
        """.trimIndent()
        connection.execSQL(sql3)
    }

    private fun createWorkoutAlertsTable(connection: SQLiteConnection) {
        // Rows hang off a workout profile through workoutProfileClId; migration 9 drops this table
        // again.
        val sql = """
            CREATE TABLE IF NOT EXISTS `KCloudWorkoutAlert` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `clId` INTEGER NOT NULL,
                `token` TEXT,
                `json` TEXT NOT NULL,
                `workoutProfileClId` INTEGER NOT NULL,
                `updateTimeMs` INTEGER NOT NULL DEFAULT 0,
                FOREIGN KEY(`workoutProfileClId`) REFERENCES `KCloudWorkoutProfile`(`clId`) ON UPDATE CASCADE ON DELETE CASCADE
            )
        """.trimIndent()
        connection.execSQL(sql)

        val sql2 = """
            CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudWorkoutAlert_clId` ON `KCloudWorkoutAlert` (`clId`)
        """.trimIndent()
        connection.execSQL(sql2)

        val sql3 = """
            CREATE INDEX IF NOT EXISTS `index_KCloudWorkoutAlert_workoutProfileClId` ON `KCloudWorkoutAlert` (`workoutProfileClId`)
        """.trimIndent()
        connection.execSQL(sql3)
    }

    private fun createWorkoutProfilesTable(
        connection: SQLiteConnection
    ) {
        // deleted is NOT NULL with no default, so inserts must set it; userClId is built in here
        // rather than added by migration 5.
        val sql = """
        CREATE TABLE IF NOT EXISTS `KCloudWorkoutProfile` (
            `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            `clId` INTEGER NOT NULL,
            `token` TEXT,
            `userClId` INTEGER NOT NULL,
            `json` TEXT NOT NULL,
            `deleted` INTEGER NOT NULL,
            `updateTimeMs` INTEGER NOT NULL DEFAULT 0
        )
    """.trimIndent()
        connection.execSQL(sql)

        // This unique index gives KCloudWorkoutAlert's foreign key a unique parent column.
        val createIndexSql = """
        CREATE UNIQUE INDEX IF NOT EXISTS `index_KCloudWorkoutProfile_clId` ON `KCloudWorkoutProfile` (`clId`)
    """.trimIndent()
        connection.execSQL(createIndexSql)
    }
}
