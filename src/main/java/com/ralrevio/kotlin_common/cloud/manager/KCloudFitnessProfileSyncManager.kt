/*
 * Mirrors the signed-in user's fitness profiles from the remote store into local storage. onSync
 * checks for a current auth and then runs syncProfiles. syncProfiles loads the locals keyed by
 * clId and fetches the remotes. It creates or updates a local for each remote, marks every other
 * local as deleted, and logs each action in a table. A fitness-profile change event whose
 * intentTag is not this manager's TAG, the tag passed to commitLocal here, schedules a sync
 * through syncSoon.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

import kotlin.jvm.JvmStatic

internal class KCloudFitnessProfileSyncManager : KCloudSyncManager(){
    companion object {
        private const val TAG = "KCloudFitnessProfileSyncManager[FITPROF]"

        @JvmStatic
        fun get(): KCloudFitnessProfileSyncManager {
            // get throws when the manager is not registered with KApp, while opt returns null in
            // that case.
            return KApp.get().getManager(KCloudFitnessProfileSyncManager::class)
                ?: throw IllegalStateException("$TAG not registered")
        }

        @JvmStatic
        fun opt(): KCloudFitnessProfileSyncManager? {
            return KApp.get().getManager(KCloudFitnessProfileSyncManager::class)
        }
    }

    override fun TAG(): String = TAG

    override val syncType get() = KCloudSyncType.FITNESS_PROFILE

    /**
     * Returns false only when there is no current auth. It returns true even when syncProfiles
     * stops early because the remote query gave null.
     */
    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG(), "onSync [$reason]]")

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val t0 = KTimePeriod.upTimeMs()
        syncProfiles(cloudAuth)
        KLog.v(TAG(), "onSync took", KTimePeriod.upTimeElapsedMs(t0), "ms")
        return true
    }

    private suspend fun queryRemoteProfiles(cloudAuth: KCloudAuth): Map<Long, KCloudFitnessProfile>? {
        val profiles: Map<Long, KCloudFitnessProfile>? =
            KCloudFitnessProfile.Remote.queryAll(cloudAuth)?.associateBy { it.clId }
        return profiles
    }

    private suspend fun queryLocalProfiles(userClId: Long): MutableMap<Long, KCloudFitnessProfile> {
        val profiles: MutableMap<Long, KCloudFitnessProfile> =
            KCloudFitnessProfile.Local.queryAll(userClId).associateBy { it.clId }.toMutableMap()
        return profiles
    }

    private suspend fun syncProfiles(cloudAuth : KCloudAuth) {
        val currentUserClId = cloudAuth.userClId

        val currentProfiles = queryLocalProfiles(currentUserClId)
        // A null remote result returns before any local is touched, so nothing is marked deleted.
        val remoteProfiles = queryRemoteProfiles(cloudAuth) ?: run {
            KLog.v(TAG, "syncProfiles no remotes")
            return
        }
        KLog.v(TAG, "syncProfiles locals=${currentProfiles.count()} remotes=${remoteProfiles.count()}")

        val updatedClIds = ArrayList<Long>()

        val table = KLogTable("ClId", "Name", "Action", "Notes")

        remoteProfiles.values.forEach { remote ->
            val clId = remote.clId
            // Every remote clId is recorded here so that the deletion pass below skips it.
            updatedClIds.add(clId)
            var local = currentProfiles[clId]
            val action: String
            if (local == null) {
                local = KCloudFitnessProfile.Local.create(remote.json())
                action = "create"
            } else {
                local.updateFrom(remote.json())
                action = "update"
            }
            // Clearing deleted revives a local that an earlier pull had marked deleted, and the
            // local is reassigned to the current user.
            local.deleted = false
            local.userClId = currentUserClId
            // The local is committed with the remote's update time.
            local.commitLocal(remote.updateTimeMs, TAG)
            table.addRow(clId, remote.workoutTypeGroup, action, "")
        }

        KLog.v(TAG, "syncProfiles deleting ${currentProfiles.count()} locals")

        // Locals that no longer exist remotely are marked deleted
        currentProfiles.values.forEach {
            val clId = it.clId
            // For example, with locals {1,2,3} and remotes {2,3,4}, 4 is created, 2 and 3 are
            // updated, and only 1 is marked deleted here.
            if (!updatedClIds.contains(clId)) {
                val deleted = true
                it.deleted = deleted
                // Deletions are committed with a null time because no remote update time exists
                // for them.
                it.commitLocal(null, TAG)
                table.addRow(clId, it.workoutTypeGroup, KCloudSyncAction.PULL_DELETION, "")
            }
        }

        table.log(TAG, "syncProfiles")
    }

    fun syncSoon(reason: String) {
        // Uses the inherited syncSoonDelayMs as the delay.
        syncSoon(reason, syncSoonDelayMs)
    }

    fun syncSoon(reason: String, syncSoonDelayMs: Int?) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.entityType == KEntityType.FITNESS_PROFILE) {
            // Events tagged with TAG are skipped so that this manager's own commits do not
            // schedule another sync.
            if (event.intentTag == TAG) {
                KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
            } else {
                syncSoon("onCloudEntityChanged $event", null)
            }
        }
    }

    /**
     * Pub/sub messages are ignored by this manager.
     */
    override fun onPubSubMessageReceived(event: KPubSubMessage) {  }
}
