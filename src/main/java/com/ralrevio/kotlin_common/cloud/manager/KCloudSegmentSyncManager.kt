/*
 * Synchronizes segment records between the cloud and the local store. onSync reads a stored cutoff
 * time, runs a cloud import first when that cutoff is zero, and then calls syncSegments.
 * syncSegments loads every local and remote segment and picks an action for each remote with
 * getSyncAction. It then pulls creations, updates and deletions into the local store, logs the
 * leftover local entries as failed pushes, and stores a new cutoff. Pub/sub messages and
 * entity-change events schedule further syncs, and auth changes reset the cutoff. The cutoff is
 * shared state behind a lock, with a resetPending flag so a reset is not lost to a sync that is
 * still running.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessageData
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import com.ralrevio.kotlin_common.utils.KStringify

class KCloudSegmentSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudSegmentSyncManager[SEGS]"

        /**
         * Throws IllegalStateException when no KCloudSegmentSyncManager is registered with KApp;
         * opt() returns null instead.
         */
        @JvmStatic
        fun get(): KCloudSegmentSyncManager =
            KApp.get().getManager(KCloudSegmentSyncManager::class) as KCloudSegmentSyncManager?
                ?: throw IllegalStateException("$TAG not registered")

        @JvmStatic
        fun opt(): KCloudSegmentSyncManager? =
            KApp.get().getManager(KCloudSegmentSyncManager::class) as KCloudSegmentSyncManager?
    }

    /**
     * Runs only from onSync when the cutoff is zero, and also receives connected-app import status
     * through onConnAppImportEvent.
     */
    private val mImportRequester = KCloudImportRequester(KEntityType.SEGMENT, TAG)

    // KCloudSyncManager
    override val syncType: KCloudSyncType = KCloudSyncType.SEGMENT

    override fun TAG(): String = TAG

    val connAppImportStates: Map<Long, Boolean> get() = mImportRequester.getConnAppImportStates()

    /**
     * A zero cutoff makes the next onSync run the cloud import, and setLastSyncTimeMs also marks a
     * pending reset so a sync that is already running cannot overwrite it.
     */
    fun resetLastSyncTimeMs() {
        setLastSyncTimeMs(0)
    }

    /**
     * With full set to true the cutoff is cleared before scheduling, so the scheduled sync also
     * performs the import.
     */
    fun syncSoon(full: Boolean, delayMs: Int?, reason: String) {
        if (full) {
            resetLastSyncTimeMs()
        }
        syncSoonInternal(reason, delayMs)
    }

    /** Use the other syncSoon() */
    @Deprecated("Use the other syncSoon()")
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    // KCloudSyncManager
    override suspend fun onSync(reason: String): Any? {
        KLog.v(TAG, "onSync [$reason]]")
        val startMs = KTimePeriod.upTimeMs()
        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
        } else {
            // Reading the cutoff clears resetPending, so this sync's final setLastSyncTimeMs takes
            // effect unless another reset arrives while the sync is running.
            val lastSyncTimeMs = getLastSyncTimeMs()
            KLog.v(TAG, "onSync lastSyncTimeMs=$lastSyncTimeMs")
            if (lastSyncTimeMs == 0L) {
                KLog.v(TAG, "onSync perform cloud import")
                mImportRequester.execute(cloudAuth)
            } else {
                KLog.v(TAG, "onSync skip cloud import")
            }
            syncSegments(cloudAuth, lastSyncTimeMs)
            KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startMs), "ms")
        }
        return null
    }

    /**
     * A null remote result returns before the cutoff is touched, so the next sync starts again
     * from the same cutoff.
     */
    private suspend fun syncSegments(cloudAuth: KCloudAuth, lastSyncTimeMs: Long) {
        val locals = queryLocals(cloudAuth, lastSyncTimeMs)
        val remotes = queryRemotes(cloudAuth, lastSyncTimeMs)

        if (remotes == null) {
            KLog.v(TAG, "syncSegments no remotes")
            return
        }

        KLog.v(TAG, "syncSegments locals=${locals.size} remotes=${remotes.size}")

        val table = KLogTable("Action", "ID", "Name", "Ms", "Notes")

        // Map of clId to action taken
        val notableActions = mutableMapOf<Long, KCloudSyncAction>()

        // Update times that can help determine maxTimeMs
        val remoteUpdateTimeMs = mutableListOf<Long>()
        val localUpdateTimeMs = mutableListOf<Long>()

        // First iterate over the cloud clIds
        remotes.keys.forEach { clId ->

            val startMs = KTimePeriod.upTimeMs()

            var notes = ""

            // clId comes from remotes.keys, so this lookup finds an entry.
            val remote = remotes[clId]!!
            var local = locals[clId]
            if (local == null) {
                // Fall back to a direct query by the remote's clId
                local = KCloudSegment.Local.queryClId(remote.clId)
            }

            remoteUpdateTimeMs.add(remote.updateTimeMs)

            val action = getSyncAction(local, remote)

            // Recorded so that the push loop can label entries that stay in locals with the same
            // action.
            notableActions[clId] = action

            // Entries not removed from locals here are the ones the second loop reports on.
            if (action.isPush()) {
                // Left in locals to be handled by the push loop below
                return@forEach
            } else if (action.isPull()) {
                // Local is missing the remote or has a different update_time
                locals.remove(clId) // tracking non-pull
                // With no local, a new record is built from the remote JSON; otherwise the
                // existing local is updated in place.
                val pulled = if (local == null) {
                    // Local is missing the remote
                    // Create a new local that matches the remote record
                    KCloudSegment.Local.create(remote.json())
                } else {
                    // Local has a different update time
                    local.updateFrom(remote.json())
                    local
                }
                // IF not deleted do the heavy lifting of downloading the file
                if (!pulled.deleted) {
                    // A failed download is only noted, and the record is still committed with the
                    // remote update time.
                    notes += if (pulled.downloadFile(cloudAuth)) "" else "downloadFile=FAILED "
                }
                // TAG is the same tag that onCloudEntityChanged compares against, where it skips
                // events carrying this manager's own tag.
                pulled.commitLocal(remote.updateTimeMs, TAG)
                localUpdateTimeMs += pulled.updateTimeMs

            } else {
                // Matches OR included for other reasons
                locals.remove(clId) // tracking non-matching
                // Check if the remote is deleted
                if (remote.deleted) {
                    // If there is a corresponding local, mark it as deleted
                    if (local != null) {
                        local.deleted = true
                        local.commitLocal(remote.updateTimeMs, TAG)
                    }
                    notes += "remoteDeleted "
                }
            }

            table.addRow("$action", clId, remote.name, KTimePeriod.upTimeElapsed(startMs), notes)
        }

        // Next iterate over remaining (non pull/match) locals
        KLog.v(TAG, "syncSegments pushing ${locals.size} locals")
        // What remains are locals with no remote entry plus those whose action was classed as a
        // push.
        for (local in locals.values) {

            val startMs = KTimePeriod.upTimeMs()

            var notes = ""

            // Locals are not committed to the cloud, so each one is reported as failed
            val setRemote = false
            KLog.v(TAG, "syncSegments commitRemote", KStringify.ok(setRemote), local)

            if (!setRemote) {
                notes += "commitRemote=FAILED "
            }

            // Locals that had no remote have no recorded action and are labelled PUSH_CREATE.
            val action: KCloudSyncAction = notableActions[local.clId] ?: KCloudSyncAction.PUSH_CREATE

            table.addRow("$action", local.clId, local.name, KTimePeriod.upTimeElapsed(startMs), notes)
        }

        table.log(TAG, "syncSegments")

        // Update the last sync time record
        val maxUpdateTimeMs = localUpdateTimeMs.maxOrNull() ?: remoteUpdateTimeMs.maxOrNull()
        KLog.v(TAG, "maxUpdateTimeMs=$maxUpdateTimeMs")
        if (maxUpdateTimeMs != null) {
            setLastSyncTimeMs(maxUpdateTimeMs)
        }
    }

    private suspend fun queryLocals(
        cloudAuth: KCloudAuth,
        updatedAfterMs: Long
    ): MutableMap<Long, KCloudSegment> {
        // associateBy keeps the last segment when two share a clId.
        return KCloudSegment.Local.queryAll(cloudAuth.userClId).associateBy { it.clId }
            .toMutableMap()
    }

    private suspend fun queryRemotes(cloudAuth: KCloudAuth, updatedAfterMs: Long): Map<Long, KCloudSegment>? {
        return KCloudSegment.Remote.queryAll(cloudAuth)?.associateBy { it.clId }
    }

    // KCloudSyncManager
    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        when (event.channel) {
            KPubSubChannelType.SEGMENT_IMPORT_REQUEST -> {
                // Import-request messages without data are dropped.
                val data = event.data ?: return
                onConnAppImportEvent(data)
            }
            KPubSubChannelType.CONNECTED_APP_USER -> {
                onCloudAuthAppChanged()
            }
            else -> {}
        }
    }

    // KCloudSyncManager
    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.SEGMENT -> {
                if (event.intentTag == TAG) {
                    KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                } else {
                    // Changes written by this manager carry TAG and are ignored above, which keeps
                    // its own commits from scheduling another sync.
                    syncSoon(false, delayMs = -1, "onCloudEntityChanged $event")
                }
            }
            else -> {}
        }
    }

    private fun onConnAppImportEvent(data: KPubSubMessageData) {
        // Messages without a connectedAppId are ignored.
        data.connectedAppId?.also { connAppClId ->
            KLog.v(TAG, "onConnAppImportEvent [${connAppClId}:${data.action}:${data.status}]")
            onConnAppImportEvent(connAppClId, data.status)
        }
    }

    fun onConnAppImportEvent(connAppClId: Long, status: KPubSubCloudStatus?) {
        mImportRequester.onConnAppImportEvent(connAppClId, status)
    }

    // KCloudSyncManager
    override fun onCloudAuthChanged(isLoggedOn: Boolean) {
        KLog.v(TAG, "onCloudAuthChanged isLoggedOn=$isLoggedOn")
        // Both logging on and logging off clear the cutoff, so the next sync imports again.
        resetLastSyncTimeMs()
    }

    private fun onCloudAuthAppChanged() {
        // Skipped when a sync is already running or scheduled.
        if (!isSyncingNowOrSoon) {
            syncSoon(full = false, delayMs = -1, "onCloudAuthAppChanged")
        }
    }

    //
    // SYNC TIME MS
    //

    private val syncLock = object : KMustLock() {
        // Zero means no cutoff, which onSync treats as the signal to run the cloud import.
        var lastSyncTimeMs = 0L

        // Set by a reset and cleared when a sync reads the cutoff, so a sync that started before
        // the reset does not replace the zero cutoff when it finishes.
        var resetPending = false
    }

    private fun getLastSyncTimeMs(): Long {
        var value = 0L
        syncLock.lock {
            value = syncLock.lastSyncTimeMs
            syncLock.resetPending = false
        }
        return value
    }

    /**
     * A zero is always stored and marks a reset as pending, while a nonzero value is stored only
     * if no reset has happened since the last read. For example, a sync reads 5000, logging off
     * stores 0, and the sync then finishes with 8000; the 8000 is dropped, so the cutoff stays 0
     * and the next sync imports.
     */
    private fun setLastSyncTimeMs(lastSyncTimeMs: Long) {
        syncLock.lock {
            if (lastSyncTimeMs == 0L) {
                syncLock.resetPending = true
            }
            if (lastSyncTimeMs == 0L || !syncLock.resetPending) {
                syncLock.lastSyncTimeMs = lastSyncTimeMs
            }
        }
    }

    //
    // SYNC ACTION
    //

    private fun getSyncAction(local: KCloudSegment?, remote: KCloudSegment): KCloudSyncAction {
        // A missing local with a deleted remote needs nothing, while a missing local with a live
        // remote is created by a pull.
        if (local == null) {
            if (remote.deleted) {
                return KCloudSyncAction.NONE_SKIP_DELETED
            } else {
                return KCloudSyncAction.PULL_CREATE
            }
        } else {
            if (remote.deleted) {
                if (local.deleted) {
                    return KCloudSyncAction.NONE_MATCH
                } else {
                    return KCloudSyncAction.PULL_DELETION
                }
            } else {
                // The local-file check goes through the remote record's getLocalFile, not through
                // the local record.
                val localFileExists = remote.getLocalFile()?.isFile() == true
                val remoteUrlExists = remote.getRemoteFileUrl() != null
                if (localFileExists && remoteUrlExists) {
                    // both exist - then compare their update times
                    val localUpdateTimeSec = local.updateTimeMs / 1000L
                    val remoteUpdateTimeSec = remote.updateTimeMs / 1000L
                    return if (localUpdateTimeSec > remoteUpdateTimeSec) {
                        // local more recent and good but we are not implementing the push yet
                        KCloudSyncAction.NONE_PUSH_DISABLED
                    } else if (localUpdateTimeSec < remoteUpdateTimeSec) {
                        // remote newer but good
                        KCloudSyncAction.PULL_UPDATE_TIME
                    } else {
                        // same update_time
                        KCloudSyncAction.NONE_MATCH
                    }
                } else if (localFileExists) {
                    // A local file without a remote URL is not pulled, and push is not taken
                    // either.
                    return KCloudSyncAction.NONE_PUSH_DISABLED
                } else if (remoteUrlExists) {
                    // A remote URL without a local file triggers a pull that downloads the file.
                    return KCloudSyncAction.PULL_NO_FILE
                } else {
                    // With neither a local file nor a remote URL there is nothing to sync, so this
                    // is logged as a warning and returned as NONE_ERROR.
                    KLog.w(TAG, "getSyncAction neither local/remote has a segment file", local, remote)
                    return KCloudSyncAction.NONE_ERROR
                }
            }

        }
    }

}
