/*
 * Uploads the signed-in user's device agreements that have no cloud id yet, and schedules a new
 * sync when another caller changes an agreement. onSync queries the user's local agreements and
 * calls commitRemote on each one whose clId is zero or below. Only when that succeeds does it call
 * commitLocal, tagged with TAG. onCloudEntityChanged ignores other entity types and events
 * carrying this manager's TAG, and calls syncSoon for all other agreement changes.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceAgreement
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * Syncs all unsynced KCloudDeviceAgreements
 */
class KCloudDeviceAgreementSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudDeviceAgreementSyncManager"

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudDeviceAgreementSyncManager::class)

        @JvmStatic
        fun get() = opt() ?: throw IllegalStateException("$TAG not registered")
    }

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.DEVICE_AGREEMENT

    fun syncSoon(reason: String) = syncSoon(reason, syncSoonDelayMs)

    fun syncSoon(reason: String, syncSoonDelayMs: Int) = syncSoonInternal(reason, syncSoonDelayMs)

    /**
     * Returns false when nobody is signed in and null on every other path, even when uploads fail;
     * failures are only logged.
     */
    override suspend fun onSync(reason: String): Any? {
        val cloudAuth = KCloudAuth.current

        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return false
        } else {

            val deviceAgreementClIds = KCloudDeviceAgreement.Local.queryAll(cloudAuth.userClId)
            if (deviceAgreementClIds.isEmpty()) {
                KLog.v(TAG, "onSync [$reason] - no agreements to sync")
            } else {
                for (deviceAgreement in deviceAgreementClIds) {
                    // Agreements with a positive clId are skipped; nothing here marks a failed
                    // one, so it stays eligible if a later queryAll returns it again.
                    if (deviceAgreement.clId <= 0) {
                        val commitRemote = deviceAgreement.commitRemote(cloudAuth)
                        if (commitRemote) {
                            // The local write waits for a confirmed upload and keeps the
                            // agreement's own updateTimeMs; TAG is the same value
                            // onCloudEntityChanged compares with intentTag.
                            deviceAgreement.commitLocal(
                                deviceAgreement.updateTimeMs,
                                TAG
                            )
                        }
                        KLog.ve(
                            TAG,
                            commitRemote,
                            "onSync [$reason]",
                            deviceAgreement,
                            KStringify.ok(commitRemote)
                        )
                    }
                }
            }
        }

        return null
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.entityType != KEntityType.DEVICE_AGREEMENT) return

        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
        } else {
            // Changes from other sources pass a delay of -1 rather than the default
            // syncSoonDelayMs.
            syncSoon("onCloudEntityChanged $event", -1)
        }
    }
}
