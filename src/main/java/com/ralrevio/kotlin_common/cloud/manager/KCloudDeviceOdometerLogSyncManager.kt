/*
 * Pushes the signed-in user's locally stored odometer logs to the cloud and deletes each one
 * locally once it is uploaded. onSync queries every log for the user and calls commitRemote on
 * each one. It hard-deletes a log only when that succeeds, and records device id, elapsed
 * milliseconds and any failure note in a KLogTable that is logged after the loop. A failed log is
 * not deleted. Odometer log changes from other sources schedule a sync, while events tagged with
 * this manager's TAG are ignored.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceOdometerLog
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

class KCloudDeviceOdometerLogSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudDeviceOdometerLogSyncManager"

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudDeviceOdometerLogSyncManager::class)

        @JvmStatic
        fun get() = opt() ?: throw IllegalStateException("$TAG not registered")
    }

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.DEVICE_ODOMETER_LOG

    fun syncSoon(reason: String) = syncSoon(reason, syncSoonDelayMs)

    fun syncSoon(reason: String, syncSoonDelayMs: Int) = syncSoonInternal(reason, syncSoonDelayMs)

    // ---------------------------------------------------------------------------------------------

    override suspend fun onSync(reason: String): Any? {
        // Returns null on every path; upload failures show up only in the logged table.
        val cloudAuth = KCloudAuth.current

        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        KLog.v(TAG, "onSync [$reason]")

        val deviceOdometerLogsToSync = KCloudDeviceOdometerLog.Local.queryAll(cloudAuth.userClId)

        if (deviceOdometerLogsToSync.isEmpty()) {
            KLog.v(TAG, "onSync [$reason] - no logs to sync")
            return null
        }

        KLogTable("Device ID", "Ms", "Notes").apply {

            deviceOdometerLogsToSync.forEach { odometerLog ->

                val startMs = KTimePeriod.upTimeMs()

                var notes = ""

                // Deletion waits for a confirmed upload, so a failed log remains stored locally;
                // hardDelete gets TAG, the value onCloudEntityChanged checks against intentTag.
                if (!odometerLog.commitRemote(cloudAuth)) {
                    notes += "commitRemote=FAILED "
                }
                else {
                    odometerLog.hardDelete(TAG)
                }

                // Notes is empty for a success, so an upload taking 40 ms logs the device id, 40
                // and a blank note.
                addRow(odometerLog.cloudDeviceId, KTimePeriod.upTimeElapsed(startMs), notes)
            }

        }.log(TAG, "onSync")

        return null
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.entityType != KEntityType.DEVICE_ODOMETER_LOG) return

        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
        } else {
            syncSoon("onCloudEntityChanged $event", -1)
        }
    }

}
