/*
 * Uploads locally stored spindown and auto spindown results to the cloud, then removes them from
 * the local store. onSync reads the current cloud auth and loads both kinds of result for that
 * user. It handles each record in the same way: it drops the record after three failed uploads,
 * deletes it after a successful upload, or raises and saves its failure count. The timings and
 * outcomes go into one log table for each kind. Entity change events from other sources schedule a
 * sync through syncSoon.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudAutoSpindownResult
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSpindownResult
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Encapsulates cloud sync of spindown and auto spindown results.
 */
class KCloudSpindownResultSyncManager : KCloudSyncManager() {

    override fun TAG(): String {
        return TAG
    }

    override val syncType = KCloudSyncType.SPINDOWN_RESULT

    /**
     * Without a signed-in cloud auth, nothing is queried or uploaded; the method only logs and
     * returns.
     */
    override suspend fun onSync(reason: String) {
        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return
        }

        KLog.v(TAG, "onSync [$reason]")

        val localSpindownResults = KCloudSpindownResult.Local.queryAll(cloudAuth.userClId)
        val localAutoSpindownResults = KCloudAutoSpindownResult.Local.queryAll(cloudAuth.userClId)

        if (localSpindownResults.isEmpty() && localAutoSpindownResults.isEmpty()) {
            KLog.v(TAG, "onSync [$reason] - no spindown results to sync")
            return
        }

        if (localSpindownResults.isNotEmpty()) {
            val table = KLogTable("Time", "Ms", "Notes")
            for (localSpindownResult in localSpindownResults) {
                val startUpTimeMs = KTimePeriod.upTimeMs()

                // A record is dropped unsent once three uploads have failed: with a count of 2,
                // one more failure raises it to 3, and the next sync hard-deletes it.
                val note = if (localSpindownResult.remoteCommitFailureCount >= 3) {
                    // Drop data
                    localSpindownResult.hardDelete(TAG)
                    "failedLimit=REACHED, hard delete "
                } else {
                    if (localSpindownResult.commitRemote(cloudAuth)) {
                        localSpindownResult.hardDelete(TAG)
                        ""
                    } else {
                        val s = "commitRemote=FAILED "
                        // The raised count is written back locally so that it carries over to the
                        // next sync.
                        localSpindownResult.remoteCommitFailureCount++
                        localSpindownResult.commitLocal(-1L, TAG)
                        s
                    }
                }

                // The elapsed time covers the delete or upload for this record, measured from
                // startUpTimeMs, which is taken at the top of the iteration.
                table.addRow(localSpindownResult.timestamp, KTimePeriod.upTimeElapsed(startUpTimeMs), note)
            }

            table.log("$TAG[SpindownResults]", "onSync")
        }

        // Spindown results are handled first, and auto results are still processed when the
        // spindown list was empty.
        if (localAutoSpindownResults.isEmpty()) {
            return
        }

        val table = KLogTable("Time", "Device ID", "Ms", "Notes")
        for (localAutoSpindownResult in localAutoSpindownResults) {
            val startUpTimeMs = KTimePeriod.upTimeMs()

            val note = if (localAutoSpindownResult.remoteCommitFailureCount >= 3) {
                // Drop data
                localAutoSpindownResult.hardDelete(TAG)
                "failedLimit=REACHED, hard delete "
            } else {
                if (localAutoSpindownResult.commitRemote(cloudAuth)) {
                    localAutoSpindownResult.hardDelete(TAG)
                    ""
                } else {
                    val s = "commitRemote=FAILED "
                    localAutoSpindownResult.remoteCommitFailureCount++
                    localAutoSpindownResult.commitLocal(-1L, TAG)
                    s
                }
            }

            table.addRow(localAutoSpindownResult.timestamp, localAutoSpindownResult.cloudDeviceId, KTimePeriod.upTimeElapsed(startUpTimeMs), note)
        }

        table.log("$TAG[AutoSpindownResults]", "onSync")
    }

    fun syncSoon(reason: String) {
        val syncSoonDelayMs = this.syncSoonDelayMs
        syncSoon(reason, syncSoonDelayMs)
    }

    /**
     * Both overloads end in syncSoonInternal; the one-argument form passes the inherited
     * syncSoonDelayMs.
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.AUTO_SPINDOWN_RESULT,
            KEntityType.SPINDOWN_RESULT -> {

                // Events carrying this manager's own TAG are ignored. onSync passes that TAG to
                // hardDelete and commitLocal, so ignoring them keeps the manager's own writes from
                // scheduling another sync.
                if (event.intentTag == TAG) {
                    KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                } else {
                    // Passes -1 as the delay instead of the default syncSoonDelayMs.
                    syncSoon("onCloudEntityChanged $event", -1)
                }
            }
            else -> {
            }
        }
    }

    companion object {

        private const val TAG = "KCloudSpindownResultSyncManager"

        /**
         * get throws IllegalStateException when the manager is not registered with KApp, while opt
         * returns null instead.
         */
        @JvmStatic
        fun get(): KCloudSpindownResultSyncManager {
            return KApp.get().getManager(KCloudSpindownResultSyncManager::class)
                    ?: throw IllegalStateException("KCloudSpindownResultSyncManager not registered")
        }

        @JvmStatic
        fun opt(): KCloudSpindownResultSyncManager? {
            return KApp.get().getManager(KCloudSpindownResultSyncManager::class)
        }
    }

}
