/*
 * Builds the KDatabase instance, either in memory or backed by a file in the app's database
 * directory. Both paths register the given migrations. Only the file-backed path also sets the
 * bundled SQLite driver, IO query context, write-ahead logging and the destructive fallback on
 * downgrade.
 */
package com.ralrevio.kotlin_common.database.room

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.ralrevio.kotlin_common.database.room.migration.KMigration
import com.ralrevio.kotlin_common.platform.KAppContext
import kotlinx.coroutines.Dispatchers

fun initializeKDatabase(
    appContext: KAppContext,
    dbName: String,
    migrations: List<KMigration>,
    cacheInMemory: Boolean
): KDatabase {

    // The in-memory database has no file, so its data lasts only while this database instance is
    // open.
    if (cacheInMemory) {
        return Room.inMemoryDatabaseBuilder(appContext.get(), KDatabase::class.java)
            .addMigrations(*migrations.toTypedArray())
            .build()
    } else {
        // Resolves dbName to an absolute path inside the app's database directory, and passes that
        // full path to the builder as the name.
        val dbPath = appContext.get().getDatabasePath(dbName).absolutePath
        return Room.databaseBuilder<KDatabase>(
            context = appContext.get(),
            name = dbPath)
            .addMigrations(*migrations.toTypedArray())
            .fallbackToDestructiveMigrationOnDowngrade(true)
            .setDriver(BundledSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .build()
    }
}
