/*
 * Runs a two-way sync of saved locations between the local store and the cloud, matching records
 * by token. onSync needs a current KCloudAuth, then syncSavedLocations loads both sides into
 * token-keyed maps. The first loop walks the remotes and applies pulls, dropping each handled
 * token from the local map. The second loop handles whatever locals remain, pushing creates,
 * updates or deletions, or marking a local deleted. onCloudEntityChanged schedules a sync for
 * saved-location changes unless the event's intentTag equals this manager's TAG.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncUtils
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

class KCloudSavedLocationSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudSavedLocationSyncManager[SAVLOC]"

        /**
         * Throws if the manager is not registered with KApp; opt returns null in that case
         * instead.
         */
        @JvmStatic
        fun get() =
            KApp.get().getManager(KCloudSavedLocationSyncManager::class)
                ?: throw IllegalStateException("$TAG not registered")

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudSavedLocationSyncManager::class)
    }

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.SAVED_LOCATION

    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]]")

        // Without auth the sync reports false; with auth it returns true even if the remote query
        // fails and syncSavedLocations exits early.
        val cloudAuth = KCloudAuth.current ?: run {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val startMs = KTimePeriod.upTimeMs()

        syncSavedLocations(cloudAuth)

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startMs), "ms")

        return true
    }

    ////////////////////////////////////////////////////////////////////////

    private suspend fun queryRemotes(cloudAuth: KCloudAuth) =
        KCloudSavedLocation.Remote.queryAll(cloudAuth)?.associateBy { it.getToken("") }

    /**
     * Mutable because loop 1 removes every token it settles, so the remaining entries are exactly
     * loop 2's work. With duplicate tokens, associateBy keeps the last record.
     */
    private suspend fun queryLocals(userClId: Long) =
        KCloudSavedLocation.Local.queryAll(userClId)
            .associateBy { it.getToken("") }
            .toMutableMap()

    ////////////////////////////////////////////////////////////////////////

    private suspend fun syncSavedLocations(cloudAuth: KCloudAuth) {
        val locals = queryLocals(cloudAuth.userClId)
        // A failed remote query aborts the whole pass before any local is touched.
        val remotes = queryRemotes(cloudAuth) ?: run {
            KLog.v(TAG, "syncSavedLocations no remotes")
            return
        }

        KLog.v(TAG, "syncSavedLocations locals=${locals.size} remotes=${remotes.size}")

        // Rows are added in both loops and written to the log only once, after loop 2.
        val tbl = KLogTable("Loop", "Action", "ID", "Ms", "Notes")

        ////////////////////////////////////////////////////////////////////////

        for ((token, cloudRemote) in remotes) {

            val ms = KTimePeriod.upTimeMs()

            val cloudLocal = locals[token]

            val action = KCloudSyncUtils.resolveLoop1(cloudLocal, cloudRemote, true, TAG, "syncSavedLocations")

            val id = "${cloudRemote.clId}/${cloudRemote.token}"

            // Leaving the entry in locals hands it to loop 2, which pushes it.
            if (action.isPush()) {
                // Will be processed in loop 2
            } else if (action.isPull()) {
                // Removed so loop 2 does not push the just-pulled record back.
                locals.remove(token)

                var msg = ""
                if (cloudLocal == null) {
                    val boatLocal = KCloudSavedLocation.Local.create(cloudRemote.json())
                    // Committed with the remote's updateTimeMs, so the local timestamp matches the
                    // pulled version.
                    boatLocal.commitLocal(cloudRemote.updateTimeMs, TAG)
                    msg = "create "
                } else {
                    cloudLocal.updateFrom(cloudRemote.json())
                    cloudLocal.commitLocal(cloudRemote.updateTimeMs, TAG)
                    msg += "update "
                }
                tbl.addRow(1, action, id, KTimePeriod.upTimeElapsed(ms), msg)
            } else {
                // Any other loop-1 action needs no work; the token is dropped so loop 2 skips it.
                locals.remove(token)
                tbl.addRow(1, action, id, KTimePeriod.upTimeElapsed(ms), "")
            }
        }

        KLog.v(TAG, "syncSavedLocations ${locals.size} locals to push")

        ////////////////////////////////////////////////////////////////////////

        for (cloudLocal in locals.values) {

            // Loop 2 sees locals marked for push in loop 1, whose token also has a remote, plus
            // locals with no matching remote at all.
            val token = cloudLocal.token

            val cloudRemote = remotes[token]

            val hasRemote = cloudRemote != null
            // A positive clId counts as online; for example, clId 0 takes the localOffline branch.
            val localOnline = cloudLocal.clId > 0
            val localActive = !cloudLocal.deleted

            val ms = KTimePeriod.upTimeMs()

            val id = "${cloudLocal.clId}/$token"

            val syncAction = KCloudSyncUtils.resolveLoop2_OfflineNoSoftDelete(hasRemote, localOnline, localActive)

            var msg = ""
            msg += if (hasRemote) "hasRemote " else "noRemote "
            msg += if (localOnline) "localOnline " else "localOffline "
            msg += if (localActive) "localActive " else "localDel "

            when (syncAction) {
                KCloudSyncAction.PUSH_CREATE,
                KCloudSyncAction.PUSH_UPDATE_TIME -> {
                    // Read before commitRemote, so #LastPushTimeMs holds the local updateTimeMs as
                    // it stood when the push began.
                    val pushTimeMs = cloudLocal.updateTimeMs
                    if (cloudLocal.commitRemote(cloudAuth)) {
                        msg += "commitRemote=OK "
                        cloudLocal.setNum("#LastPushTimeMs", pushTimeMs)
                        cloudLocal.commitLocal(cloudLocal.updateTimeMs, TAG)
                    } else {
                        msg += "commitRemote=FAILED "
                    }
                }
                // The local is committed only after the remote delete succeeds; on failure it
                // stays as is.
                KCloudSyncAction.PUSH_DELETION -> {
                    if (cloudLocal.commitDelete(cloudAuth)) {
                        msg += "commitDelete=OK "
                        cloudLocal.commitLocal(null, TAG)
                    } else {
                        msg += "commitDelete=FAILED "
                    }
                }
                KCloudSyncAction.PULL_DELETION -> {
                    // The remote is gone, so the deletion is applied locally by setting the flag
                    // and committing.
                    cloudLocal.deleted = true
                    cloudLocal.commitLocal(null, TAG)
                }
                // Already-deleted locals need nothing but still get a table row.
                KCloudSyncAction.NONE_SKIP_DELETED -> {}
                else -> {
                    // Other actions are only logged, and the record is left unchanged.
                    KLog.e(TAG, "syncSavedLocations unexpected syncAction=$syncAction")
                }
            }

            tbl.addRow(2, syncAction, id, KTimePeriod.upTimeElapsed(ms), msg)
        }

        ////////////////////////////////////////////////////////////////////////

        tbl.log(TAG, "syncSavedLocations")
    }

    ////////////////////////////////////////////////////////////////////////

    @JvmOverloads
    fun syncSoon(reason: String, syncSoonDelayMs: Int = this.syncSoonDelayMs) {
        // Without an explicit delay, the base class's syncSoonDelayMs is used.
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    ////////////////////////////////////////////////////////////////////////

    override fun onPubSubMessageReceived(event: KPubSubMessage) {}

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.entityType == KEntityType.SAVED_LOCATION) {
            if (event.intentTag == TAG) {
                KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
            } else {
                // Passes -1 as the delay instead of the default.
                syncSoon("onCloudEntityChanged $event", -1)
            }
        }
    }
}
