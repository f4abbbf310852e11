/*
 * Keeps the signed-in user's local biking profiles in step with their cloud copies. onSync reads
 * all local and remote profiles keyed by clId, then creates or overwrites each local profile from
 * its remote counterpart; profiles that exist only locally are kept and merely logged. Syncs are
 * requested through syncSoon when a USER pub/sub message arrives or when a biking profile changes,
 * and commits tagged with this manager's TAG are ignored, so its own writes do not trigger another
 * sync.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudBikingProfile
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/** Synchronizes [KCloudBikingProfile] between the cloud and the local database */
class KCloudBikingProfileSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudBikingProfileSyncManager"

        /** It is an error to call this unless [KCloudBikingProfileSyncManager] is registered with the [KApp]. */
        @JvmStatic
        fun get(): KCloudBikingProfileSyncManager =
            opt() ?: throw IllegalStateException("KCloudBikingProfileSyncManager not registered")

        @JvmStatic
        fun opt(): KCloudBikingProfileSyncManager? =
            KApp.get().getManager(KCloudBikingProfileSyncManager::class)

    }

    override fun TAG(): String = TAG

    override val syncType = KCloudSyncType.BIKING_PROFILE

    override suspend fun onSync(reason: String): Boolean? {
        KLog.v(TAG, "onSync [$reason]")

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val startUpTimeMs = KTimePeriod.upTimeMs()

        // The map is mutable so each matched clId can be removed below, leaving only profiles
        // absent from the remote side; associateBy keeps the last entity for a duplicate clId.
        val localEntities = KCloudBikingProfile.Local.queryAll(cloudAuth.userClId).associateBy { it.clId }.toMutableMap()

        // A null result aborts the sync with false, while an empty list proceeds and only logs
        // every local profile.
        val remoteEntities = KCloudBikingProfile.Remote.queryAll(cloudAuth)?.associateBy { it.clId }

        if (remoteEntities == null) {
            KLog.v(TAG, "onSync no remotes")
            return false
        }

        val logTable = KLogTable("ClId", "Action")
        remoteEntities.forEach { (clId, remoteEntity) ->
            val action: String

            val localEntity = localEntities[clId]

            if (localEntity == null) {
                KCloudBikingProfile.Local.create(remoteEntity.json()).let {
                    action = "create"
                    // Committing with TAG lets onCloudEntityChanged recognise and skip this write.
                    it.commitLocal(remoteEntity.updateTimeMs, TAG)
                }
            } else {
                // Remote fields overwrite local ones whatever their timestamps, so the remote side
                // always wins.
                localEntity.updateFrom(remoteEntity.json())
                action = "update"
                localEntity.commitLocal(remoteEntity.updateTimeMs, TAG)
            }

            logTable.addRow(clId, action)

            localEntities.remove(clId)
        }

        // Local entities that are no longer on remote are kept, only logged
        localEntities.forEach {
            logTable.addRow(it.value.clId, "Should soft-del, but keeping")
        }

        logTable.log(TAG, "onSync")
        KLog.v(
            TAG, "onSync took",
            KTimePeriod.upTimeElapsedMs(startUpTimeMs),
            "ms"
        )

        // A full pass returns null, unlike the two early exits, which return false.
        return null
    }

    fun syncSoon(reason: String, syncSoonDelayMs: Int) = syncSoonInternal(reason, syncSoonDelayMs)

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        when (val channel = event.channel) {
            KPubSubChannelType.USER -> {
                syncSoon("onPubSubMessageReceived-${channel}", 0)
            }

            else -> {}
        }
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.BIKING_PROFILE -> {
                if (event.intentTag == TAG) {
                    KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                    return
                }
                // Profile changes from other sources request a sync with delay -1, whereas pub/sub
                // messages pass 0.
                syncSoon("onCloudEntityChanged-BIKING_PROFILE", -1)
            }

            else -> {}
        }
    }

}
