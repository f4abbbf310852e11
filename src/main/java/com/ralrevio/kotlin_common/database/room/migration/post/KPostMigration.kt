/*
 * Runs a subclass's data step only when an upgrade passes through targetVersion, and logs how long
 * it took under TAG.
 */
package com.ralrevio.kotlin_common.database.room.migration.post

import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog

abstract class KPostMigration(private val targetVersion: Int) {

    suspend fun migrate(startVersion: Int, endVersion: Int) {
        if (startVersion <= 0) return  // New database so no data needs migrating

        if (startVersion == endVersion) return // Database already at end version

        // With target 24, an upgrade from 23 to 25 runs the step, but 24 to 25 skips it because
        // the start is already past it.
        if (startVersion + 1 <= targetVersion && targetVersion <= endVersion) {

            val time1Ms = KTimePeriod.upTimeMs()

            migrate()

            KLog.v(TAG(), "migrate took", "${KTimePeriod.upTimeElapsedMs(time1Ms)} ms")
        }
    }

    protected abstract suspend fun migrate()

    abstract fun TAG(): String
}
