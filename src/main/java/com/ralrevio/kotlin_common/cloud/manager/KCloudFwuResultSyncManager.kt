/*
 * Uploads the signed-in user's locally stored firmware update results and deletes each one locally
 * once its upload succeeds. A sync is requested through syncSoon or by change events for firmware
 * update result entities, and the base class then runs onSync. onSync reads the current auth,
 * queries all local results for that user, commits each one remotely and logs a table of
 * per-result timing and failures. Deletions made here carry this class's tag, so their own change
 * events are ignored.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFwuResult
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Manages syncing of firmware update results with Wahoo Cloud for a currently logged in user.
 */
class KCloudFwuResultSyncManager : KCloudSyncManager() {

    companion object {

        private const val TAG = "KCloudFwuResultSyncManager"

        @JvmStatic
        fun get(): KCloudFwuResultSyncManager {
            // Throws when the manager was never registered with the app; opt returns null instead.
            return KApp.get().getManager(KCloudFwuResultSyncManager::class) ?: throw IllegalStateException("KCloudFwuResultSyncManager not registered")
        }

        @JvmStatic
        fun opt(): KCloudFwuResultSyncManager? {
            return KApp.get().getManager(KCloudFwuResultSyncManager::class)
        }

    }

    override fun TAG(): String = TAG

    override val syncType: KCloudSyncType get() = KCloudSyncType.FWU_RESULT

    override suspend fun onSync(reason: String): Any? {

        val cloudAuth = KCloudAuth.current

        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        KLog.v(TAG, "onSync [$reason]")

        val userClId = cloudAuth.userClId
        val fwuResults = KCloudFwuResult.Local.queryAll(userClId)

        if (fwuResults.isEmpty()) {
            KLog.v(TAG, "onSync [$reason] - no FWU results to sync")
            return null
        }

        val tag = TAG

        val logTable = KLogTable(
            "Device ID",
            "FWU Result",
            "Ms",
            "Notes")

        for (fwuResult in fwuResults) {
            // Captured once per result, so the Ms column measures only that result's commit and
            // delete.
            val upTimeMs = KTimePeriod.upTimeMs()

            var notes = ""

            // A failed upload leaves the local record in place, so the next sync's query returns
            // it again; only confirmed uploads are hard-deleted.
            if (!fwuResult.commitRemote(cloudAuth)) {
                notes += "commitRemote=FAILED "
            } else {
                // This tag equals TAG, which makes onCloudEntityChanged skip the change event this
                // deletion produces instead of scheduling another sync.
                fwuResult.hardDelete(/* intentTag= */ "KCloudFwuResultSyncManager")
            }

            logTable.addRow(
                fwuResult.cloudDeviceId,
                fwuResult.fwuResultType,
                KTimePeriod.upTimeElapsed(upTimeMs),
                notes)
        }

        logTable.log(tag, "onSync")
        return null
    }

    /**
     * Called to request a sync
     */
    fun syncSoon(reason: String) {
        syncSoon(reason, syncSoonDelayMs)
    }

    /**
     * @see syncSoon
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // KCloudSyncManager
    //////////////////////////////////////////////////////////////////////////////////////

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {

        if (event.entityType != KEntityType.FWU_RESULT) return

        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
            return
        }

        // Any firmware update result change not tagged by this class schedules a sync, passing -1
        // as the delay argument.
        syncSoon("onCloudEntityChanged $event", -1)
    }

}
