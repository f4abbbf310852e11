/*
 * Keeps the signed-in user's KCloudSummary records in step between local storage and the cloud.
 * onSync loads every local summary and the remote summaries for the stored last-sync time, then
 * returns early if there is nothing to pull or push. Otherwise syncSummaries picks an action for
 * each remote, pulls newer remote copies into local storage, and then sends deletions for the
 * locals that remain. The highest update time among the records it commits becomes the new
 * last-sync time, stored in prefs per user id. Pub/sub messages and entity-change events from
 * other sources schedule a sync through syncSoon.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KPrefs
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * [KCloudSummary] sync manager.
 */
class KCloudSummarySyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudSummarySyncManager"
    }

    override fun TAG() = TAG

    override val syncType get() = KCloudSyncType.SUMMARY

    override suspend fun onSync(reason : String) : Boolean {
        KLog.v(TAG, "onSync [$reason]]")

        // Without a current auth there is no user id to key the query or prefs by, so the sync
        // reports that no work was done.
        val cloudAuth = KCloudAuth.current ?: run {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        // Is 0 when no time has been stored yet for this user.
        val lastSyncTimeMs = getLastSyncTimeMs(cloudAuth)
        val syncStart = KTimePeriod.upTimeMs()

        // Keyed by clId and mutable, because syncSummaries removes each entry it settles so that
        // only entries still to push remain.
        val localSummaries =
            queryLocalSummaries(cloudAuth)
        val remoteSummaries =
            queryRemoteSummaries(cloudAuth, lastSyncTimeMs)

        // With no remote changes and no local deletion newer than the last sync, there is nothing
        // to pull or push.
        if (remoteSummaries.isEmpty() && localSummaries.values.none { it.isDeletedSince(lastSyncTimeMs) }) {
            KLog.v(TAG, "onSync no remotes")
            return false
        } else {
            KLog.v(TAG, "onSync locals=${localSummaries.size} remotes=${remoteSummaries.size}")

            syncSummaries(cloudAuth, localSummaries, remoteSummaries, lastSyncTimeMs)

            KLog.v(TAG,"onSync took", KTimePeriod.upTimeElapsedMs(syncStart), "ms")

            // Returns true once syncSummaries has run, even if some remote deletes failed.
            return true
        }
    }

    private suspend fun queryRemoteSummaries(
            cloudAuth: KCloudAuth,
            lastSyncTimeMs : Long
    ) : Map<Long, KCloudSummary> {
        return KCloudSummary.Remote
                .queryAll(cloudAuth, lastSyncTimeMs)
                .associateBy { it.clId }
    }

    private suspend fun queryLocalSummaries(
            cloudAuth: KCloudAuth
    ) : MutableMap<Long, KCloudSummary> {
        return KCloudSummary.Local
                .queryAll(cloudAuth.userClId)
                .associateBy { it.clId }
                .toMutableMap()
    }

    /**
     * Settles each remote first, then walks the leftover locals; both loops log one row per record
     * to the table.
     */
    private suspend fun syncSummaries(
            cloudAuth: KCloudAuth,
            localsRemaining : MutableMap<Long, KCloudSummary>,
            remotes : Map<Long, KCloudSummary>,
            lastSyncTimeMs : Long
    ) {
        val table = KLogTable("Action", "ID", "Name", "Ms", "State")
        val updateTimes = mutableListOf<Long>()
        // Kept so the second loop can label a leftover local with the action its remote produced.
        val actions = mutableMapOf<Long, KCloudSyncAction>()

        remotes.values.forEach { remote ->
            val t0 = KTimePeriod.upTimeMs()
            val clId = remote.clId
            val local = localsRemaining[clId]
            val action = getSyncAction(local, remote)
            actions[clId] = action
            when {
                // The local stays in localsRemaining for the second loop, which sends
                // PUSH_DELETION but only logs PUSH_UPDATE_TIME and NONE_SKIP_DUP_PUSH as
                // unsupported.
                action.isPush() -> { // no-op
                }
                // The local copy is created or overwritten from the remote JSON and committed with
                // the remote's update time, which also counts toward the new last-sync time.
                action.isPull() -> {
                    localsRemaining.remove(clId)
                    val resultLocal = if (local == null) {
                        KCloudSummary.Local.create(remote.json())
                    } else {
                        local.updateFrom(remote.json())
                        local
                    }
                    resultLocal.commitLocal(remote.updateTimeMs,"KCloudSummarySyncManager")
                    updateTimes.add(resultLocal.updateTimeMs)
                    table.addRow(action.toString(), clId, remote.name, KTimePeriod.upTimeElapsed(t0))
                }
                else -> {
                    localsRemaining.remove(clId)
                    table.addRow(action.toString(), clId, remote.name, KTimePeriod.upTimeElapsed(t0))
                }
            }
        }

        // What remains in 'localsRemaining' need to be pushed
        KLog.v(TAG, "syncProfiles pushing ${localsRemaining.size} locals")
        localsRemaining.values.forEach { local ->
            val t0 = KTimePeriod.upTimeMs()
            // A local with no remote entry has no recorded action, so it is logged as NONE_ERROR;
            // nothing is sent for it unless it was deleted locally after the last sync.
            val remoteExists = remotes.containsKey(local.clId)
            // For example, with a last sync of 4000 ms, a deleted local updated at 5000 ms is sent
            // even without a remote entry, while one updated at 3000 ms is only logged.
            val state =
                    if (remoteExists || local.isDeletedSince(lastSyncTimeMs)) {
                        if (local.deleted) {
                            // The local copy is committed only after the remote delete succeeds,
                            // and the stored sync time then covers its update time, so it is not
                            // pending at later syncs; on failure it stays as is and is retried.
                            if (local.commitDelete(cloudAuth)) {
                                local.commitLocal(local.updateTimeMs, "KCloudSummarySyncManager")
                                updateTimes.add(local.updateTimeMs)
                                "remote-del "
                            } else {
                                "commitDelete=FAILED "
                            }
                        } else {
                            "${actions[local.clId] ?: KCloudSyncAction.NONE_ERROR} unsupported"
                        }
                    } else {
                        ""
                    }
            val action = actions[local.clId] ?: KCloudSyncAction.NONE_ERROR
            table.addRow(action.toString(), local.clId, local.name, KTimePeriod.upTimeElapsed(t0), state)

        }
        table.log(TAG, "syncSummaries")
        KLog.v(TAG, "maxUpdateTimeMs=${updateTimes.maxOrNull()}")

        // If nothing was committed, the stored time is left unchanged; pulls at 1000 ms and 3000
        // ms would store 3000.
        updateTimes.maxOrNull() ?.let { maxUpdateTimeMs ->
            setLastSyncTimeMs(cloudAuth, maxUpdateTimeMs)
        }
    }

    /**
     * Uses the default delay inherited from the base class.
     */
    fun syncSoon(reason: String) = syncSoon(reason, syncSoonDelayMs)

    fun syncSoon(reason : String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        when (val channel = event.channel) {
            // Messages on any other channel do not trigger a sync.
            KPubSubChannelType.WORKOUT_SUMMARY -> syncSoon("onPubSubMessageReceived-$channel", -1)
            else -> {
                // Ignore
            }
        }
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.SUMMARY -> {
                // This class passes the same string as TAG to commitLocal, and events tagged with
                // it are skipped here rather than scheduling another sync.
                if (event.intentTag == TAG) {
                    KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                } else {
                    syncSoon("onCloudEntityChanged $event", -1)
                }
            }
            else -> {
                // Ignore
            }
        }
    }

    /** A local deletion newer than the last sync, still to be pushed. */
    private fun KCloudSummary.isDeletedSince(lastSyncTimeMs: Long) = deleted && updateTimeMs > lastSyncTimeMs

    /**
     * A missing local means the remote must be created locally, and a deleted local always wins
     * over the remote. Otherwise the update times are compared in whole seconds. For example,
     * local 12 900 ms and remote 12 100 ms both give 12 s, which is NONE_MATCH. Local 14 000 ms
     * against remote 12 500 ms gives a push, unless "#LastPushTimeMs" already equals 14 000.
     */
    private fun getSyncAction(local : KCloudSummary?, remote : KCloudSummary) : KCloudSyncAction {
        return if (local == null) {
            KCloudSyncAction.PULL_CREATE
        } else if (local.deleted) {
            KCloudSyncAction.PUSH_DELETION
        } else {
            val localUpdateTimeS   = local.updateTimeMs / 1000L
            val remoteUpdateTimeS  = remote.updateTimeMs / 1000L
            when {
                localUpdateTimeS > remoteUpdateTimeS -> {
                    // Local is newer - if we haven't previously sent the same timestamp
                    val lastUpload =  local.getLong("#LastPushTimeMs", 0)
                    if (lastUpload == local.updateTimeMs) {
                        KCloudSyncAction.NONE_SKIP_DUP_PUSH
                    } else {
                        KCloudSyncAction.PUSH_UPDATE_TIME
                    }
                }
                localUpdateTimeS < remoteUpdateTimeS -> KCloudSyncAction.PULL_UPDATE_TIME
                else -> KCloudSyncAction.NONE_MATCH
            }
        }
    }

    /**
     * Looked up again on each access, under a store named by TAG.
     */
    private val prefs: KPrefs get() = KApp.get().getPrefs(TAG)

    // The minimum KCloudSummary update time to pull
    private fun getLastSyncTimeMs(cloudAuth : KCloudAuth): Long {
        // The key includes the user id, so each user has a separate last-sync time.
        return prefs.getLong("lastSyncTimeMs-${cloudAuth.userClId}", 0)
    }

    /**
     * The value is passed straight to putLong, keyed by user id like the getter.
     */
    private fun setLastSyncTimeMs(cloudAuth : KCloudAuth, lastSyncTimeMs: Long?) {
        prefs.putLong("lastSyncTimeMs-${cloudAuth.userClId}", lastSyncTimeMs)
    }
}
