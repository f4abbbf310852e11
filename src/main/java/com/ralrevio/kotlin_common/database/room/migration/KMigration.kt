/*
 * Base for Room migrations that each raise the schema by exactly one version, timing every step
 * and logging the elapsed milliseconds under the subclass's tag.
 */
package com.ralrevio.kotlin_common.database.room.migration

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog

/**
 * Passing 10 yields Migration(9, 10), so startVersion is always endVersion - 1.
 */
abstract class KMigration(endVersion: Int) : Migration(endVersion - 1, endVersion) {

    abstract fun TAG(): String

    final override fun migrate(connection: SQLiteConnection) {
        val t0Ms = KTimePeriod.upTimeMs()
        migrate(connection, startVersion, endVersion)
        KLog.v(TAG(), "migrate took", "${KTimePeriod.upTimeElapsedMs(t0Ms)} ms")
    }

    abstract fun migrate(connection: SQLiteConnection, startVersion: Int, endVersion: Int)

    open suspend fun postMigrate() {
        // No-op by default; subclasses may override.
    }
}
