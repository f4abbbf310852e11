/*
 * Keeps workout profiles and then workout alerts in step between the local database and the cloud
 * for the signed-in user. Each entity sync builds token-keyed maps of locals and remotes. Loop 1
 * walks the remotes and pulls or skips each one, removing it from the locals map. Loop 2 then
 * handles only the locals still left: items marked for push, or items the remote query did not
 * return. Each item's outcome is added as a row to a KLogTable that is logged at the end. Pub/sub
 * messages and entity changes from other sources schedule a new sync through syncSoon.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncUtils
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Runs the profile and alert sync for the base sync manager; only onSync and the two event hooks
 * are entry points from outside.
 */
class KCloudWorkoutProfileSyncManager : KCloudSyncManager() {
    companion object {
        private const val TAG = "KCloudWorkoutProfileSyncManager[WOPROF]"

        @JvmStatic
        fun get(): KCloudWorkoutProfileSyncManager {
            // Throws IllegalStateException when the manager was not registered with KApp; use
            // opt() where that can happen.
            return checkNotNull(KApp.get().getManager(KCloudWorkoutProfileSyncManager::class)) { "$TAG not registered" }
        }

        @JvmStatic
        fun opt(): KCloudWorkoutProfileSyncManager? {
            // Returns null instead of throwing when the manager is not registered.
            return KApp.get().getManager(KCloudWorkoutProfileSyncManager::class)
        }
    }

    override fun TAG() = TAG

    override val syncType: KCloudSyncType
        get() = KCloudSyncType.WORKOUT_PROFILE

    /**
     * Returns false only when nobody is signed in. It returns true even if either sync bailed out
     * or had failed items, because neither sync method reports a result.
     */
    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]]")

        val auth = KCloudAuth.current ?: run {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val t0 = KTimePeriod.upTimeMs()

        // Profiles run before alerts. An alert push in syncAlerts is skipped while its profile has
        // no cloud id, so profiles pushed in this pass can be referenced by alerts in the same
        // pass.
        syncProfiles(auth)
        syncAlerts(auth)

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(t0), "ms")

        return true
    }

    private suspend fun queryRemoteProfiles(cloudAuth: KCloudAuth): Map<String, KCloudWorkoutProfile>? {
        // A null from the remote query means the list could not be obtained. That is different
        // from an empty list, and syncProfiles stops on it without touching locals.
        val remoteProfiles = KCloudWorkoutProfile.Remote.queryAll(cloudAuth) ?: return null

        // Keyed by getToken(""); if two remotes share a token, associateBy keeps the last one.
        return remoteProfiles.associateBy { it.getToken("") }
    }

    private suspend fun queryLocalProfiles(userClId: Long): MutableMap<String, KCloudWorkoutProfile> {
        // Only profiles with isReal set take part in the sync; the others are never pulled over,
        // pushed or deleted here.
        return KCloudWorkoutProfile.Local.queryAll(userClId).filter { it.isReal }.associateBy { it.getToken("") }.toMutableMap()
    }

    /**
     * Locals are queried before remotes. On a failed remote query the method returns without any
     * local changes.
     */
    private suspend fun syncProfiles(cloudAuth: KCloudAuth) {
        val locals: MutableMap<String, KCloudWorkoutProfile> = queryLocalProfiles(cloudAuth.userClId)
        val remotes: Map<String, KCloudWorkoutProfile> = queryRemoteProfiles(cloudAuth) ?: run {
            KLog.v(TAG, "syncProfiles no remotes")
            return
        }

        KLog.v(TAG, "syncProfiles locals=${locals.size} remotes=${remotes.size}")

        val tbl = KLogTable("Loop", "Action", "ID", "Ms", "Notes")

        for (remote in remotes.values) {
            val startMs = KTimePeriod.upTimeMs()
            val token = remote.getToken("")
            val local = locals[token]

            // Decides per remote whether to pull, push or do nothing, comparing it with the local
            // of the same token (null when the item exists only remotely).
            val syncAction = KCloudSyncUtils.resolveLoop1(local, remote, true, TAG, "syncProfiles")

            val ssIds = "${remote.clId}/${remote.token}"

            // Not removed from locals on purpose, so loop 2 picks it up and pushes it.
            if (syncAction.isPush()) {
                // Left in locals, pushed in loop 2
            } else if (syncAction.isPull()) {
                // Removed so loop 2 does not process this item a second time.
                locals.remove(token)
                var notes = ""
                val saved = if (local == null) {
                    // A profile that exists only remotely is created locally from the remote JSON.
                    val created = KCloudWorkoutProfile.Local.create(remote.json())
                    notes += "create "
                     created
                } else {
                    local.updateFrom(remote.json())
                    notes += "update "
                     local
                }
               
                // A failed file download is only noted. The profile is still committed locally
                // with the remote update time.
                if (!saved.downloadFile(cloudAuth)) {
                    notes += "downloadFile=FAILED "
                }

                // Binds the saved profile to the signed-in user whatever the remote JSON carried.
                saved.userClId = cloudAuth.userClId
                // Committing with the remote's updateTimeMs makes the local time match the remote,
                // so the next loop 1 can compare the two.
                saved.commitLocal(remote.updateTimeMs, TAG)

                tbl.addRow(1, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
            } else /* NONE */ {
                // Already in step; dropped so loop 2 skips it.
                locals.remove(token)
                tbl.addRow(1, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), "")
            }
        }

        // Loop2 = Push lefts
        KLog.v(TAG, "syncProfiles ${locals.size} locals to push")
        // Each entry here was either marked for push in loop 1 or has no remote at all, for
        // example a local-only or remotely deleted profile.
        for (local in locals.values) {
            val clId = local.clId
            val token = local.token
            val remote = remotes[token]

            val hasRemote = remote != null
            // A positive clId means the profile was stored in the cloud before; 0 or less means it
            // was created offline.
            val localOnLine = clId > 0
            val localActive = !local.deleted
            val startMs = KTimePeriod.upTimeMs()

            val ssIds = "${local.dbId}/$clId/$token"

            var notes = ""
            notes += if (hasRemote) "hasRemote " else "noRemote "
            notes += if (localOnLine) "localOnline " else "localOffline "
            notes += if (localActive) "localActive " else "localDel "

            // The three flags alone choose the action. For example, noRemote + localOffline +
            // localActive would be expected to give PUSH_CREATE, while noRemote + localOnline
            // points to a remote deletion.
            val syncAction = KCloudSyncUtils.resolveLoop2_OfflineNoSoftDelete(hasRemote, localOnLine, localActive)

            when (syncAction) {
                KCloudSyncAction.PUSH_CREATE,
                KCloudSyncAction.PUSH_UPDATE_TIME,
                -> {
                    // The time is read before commitRemote and saved as #LastPushTimeMs only if
                    // the push succeeds. A failed push leaves the local row unchanged, so the next
                    // sync tries again.
                    val updateTimeMs = local.updateTimeMs

                    if (local.commitRemote(cloudAuth)) {
                        notes += "commitRemote=OK "
                        local.setNum("#LastPushTimeMs", updateTimeMs)
                        local.commitLocal(local.updateTimeMs, TAG)
                        tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                    } else {
                        notes += "commitRemote=FAILED "
                        tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                    }
                }

                KCloudSyncAction.PUSH_DELETION -> {
                    // The local row is committed only after the cloud deletion succeeds. On
                    // failure it stays as it is and comes up again in the next sync.
                    val deleted = local.commitDelete(cloudAuth)
                    if (deleted) {
                        local.commitLocal(null, TAG)
                    }

                    notes += if (deleted) "commitDelete=OK " else "commitDelete=FAILED "
                    tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                KCloudSyncAction.PULL_DELETION -> {
                    // Remote deleted: mark local deleted
                    local.deleted = true
                    // Soft delete: the row is kept with deleted set, not removed.
                    local.commitLocal(null, TAG)

                    tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                KCloudSyncAction.NONE_SKIP_DELETED -> {
                    tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                else -> {
                    // Any other action is unexpected in loop 2; it is logged and the item is left
                    // untouched.
                    KLog.e(TAG, "syncProfiles unexpected syncAction=$syncAction")
                    tbl.addRow(2, syncAction, ssIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }
            }
        }

        // Logs all rows at once, so a loop that stops partway writes no table.
        tbl.log(TAG, "syncProfiles")
    }

    private suspend fun queryRemoteAlerts(cloudAuth: KCloudAuth): Map<String, KCloudWorkoutAlert>? {
        val remoteAlerts = KCloudWorkoutAlert.Remote.queryAll(cloudAuth) ?: run {
            KLog.v(TAG, "queryRemoteAlerts no remotes")
            return null
        }
        return remoteAlerts.associateBy { it.getToken("") }
    }

    private suspend fun queryLocalAlerts(userClId: Long): MutableMap<String, KCloudWorkoutAlert> {
        // Unlike profiles, there is no isReal filter, so every local alert of the user takes part.
        return KCloudWorkoutAlert.Local.queryAll(userClId).associateBy { it.getToken("") }.toMutableMap()
    }

    /**
     * Same two-loop scheme as syncProfiles. The difference is that an alert push also needs the
     * cloud id of its workout profile.
     */
    private suspend fun syncAlerts(cloudAuth: KCloudAuth) {
        val locals: MutableMap<String, KCloudWorkoutAlert> = queryLocalAlerts(cloudAuth.userClId)
        val remotes: Map<String, KCloudWorkoutAlert> = queryRemoteAlerts(cloudAuth) ?: run {
            KLog.v(TAG, "syncAlerts no remotes")
            return
        }

        KLog.v(TAG, "syncAlerts locals=${locals.size} remotes=${remotes.size}")

        val tbl = KLogTable("Loop", "Action", "Profile", "ID", "Ms", "Notes")

        for (remote in remotes.values) {
            val startMs = KTimePeriod.upTimeMs()

            val alertClId = remote.clId
            val alertToken = remote.getToken("")
            val local = locals[alertToken]

            // The profile lookup in loop 1 only feeds the log column; a null profile prints as
            // "null/token".
            val remoteProfile = remote.queryProfile()
            val remoteProfileClId = remoteProfile?.clId
            val remoteProfileToken = remote.workoutProfileToken

            val syncAction = KCloudSyncUtils.resolveLoop1(local, remote, true, TAG, "syncAlerts")

            val ssAlertIds = "${alertClId}/$alertToken"
            val ssProfileIds = "${remoteProfileClId}/$remoteProfileToken"

            if (syncAction.isPush()) {
                // Left in locals, pushed in loop 2
            } else if (syncAction.isPull()) {
                locals.remove(alertToken)

                val verb: String
                val saved = if (local == null) {
                    val created = KCloudWorkoutAlert.Local.create(remote.json())
                    verb = "create"
                    created
                } else {
                    local.updateFrom(remote.json())
                    verb = "update"
                    local
                }

                // The profile link is set again from the remote alert after updateFrom, so the
                // local alert points to the same profile token as the cloud one.
                saved.workoutProfileToken = remoteProfileToken
                saved.userClId = cloudAuth.userClId
                saved.commitLocal(remote.updateTimeMs, TAG)
                tbl.addRow(1, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), verb)
            } else /* NONE */ {
                locals.remove(alertToken)
                tbl.addRow(1, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), "")
            }
        }

        // Loop2 = Push lefts
        KLog.v(TAG, "syncAlerts ${locals.size} locals to push")
        for (local in locals.values) {
            val clId = local.clId
            val token = local.token

            // In loop 2 the profile's clId is needed for commitRemote. It is null when the profile
            // cannot be found.
            val remoteProfile = local.queryProfile()
            val remoteProfileClId = remoteProfile?.clId
            val remoteProfileToken = local.workoutProfileToken

            val remote = remotes[token]

            val hasRemote = remote != null
            val localOnLine = clId > 0
            val localActive = !local.deleted
            val startMs = KTimePeriod.upTimeMs()

            val ssAlertIds = "${clId}/$token"
            val ssProfileIds = "${remoteProfileClId}/$remoteProfileToken"

            var notes = ""
            notes += if (hasRemote) "hasRemote " else "noRemote "
            notes += if (localOnLine) "localOnline " else "localOffline "
            notes += if (localActive) "localActive " else "localDel "

            val syncAction = KCloudSyncUtils.resolveLoop2_OfflineNoSoftDelete(hasRemote, localOnLine, localActive)

            when (syncAction) {
                KCloudSyncAction.PUSH_CREATE,
                KCloudSyncAction.PUSH_UPDATE_TIME,
                -> {
                    val updateTimeMs = local.updateTimeMs

                    // Without a profile cloud id the alert is not pushed and stays unchanged
                    // locally. It is retried on a later sync, once the profile has been pushed.
                    if (remoteProfileClId == null) {
                        notes += "commitRemote=FAILED profileClId=$remoteProfileClId"
                        tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                    } else if (local.commitRemote(cloudAuth, remoteProfileClId)) {
                        notes += "commitRemote=OK "
                        local.setNum("#LastPushTimeMs", updateTimeMs)
                        local.commitLocal(local.updateTimeMs, TAG)
                        tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                    } else {
                        notes += "commitRemote=FAILED profileClId=$remoteProfileClId"
                        tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                    }
                }

                KCloudSyncAction.PUSH_DELETION -> {
                    val deleted = local.commitDelete(cloudAuth)
                    if (deleted) {
                        local.commitLocal(null, TAG)
                    }

                    notes += if (deleted) "commitDelete=OK " else "commitDelete=FAILED "
                    tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                KCloudSyncAction.PULL_DELETION -> {
                    // Remote deleted: mark local deleted
                    local.deleted = true
                    local.commitLocal(null, TAG)
                    tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                KCloudSyncAction.NONE_SKIP_DELETED -> {
                    tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }

                else -> {
                    KLog.e(TAG, "syncAlerts unexpected syncAction=$syncAction")
                    tbl.addRow(2, syncAction, ssProfileIds, ssAlertIds, KTimePeriod.upTimeElapsed(startMs), notes)
                }
            }
        }

        tbl.log(TAG, "syncAlerts")
    }

    /**
     * Run sync soon
     */
    fun syncSoon(reason: String) {
        // Uses the base class's default syncSoonDelayMs.
        syncSoon(reason, syncSoonDelayMs)
    }

    /**
     * Run sync after the delay
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        // Only forwards to the base scheduler; the delay meaning is defined there.
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    protected override fun onPubSubMessageReceived(event: KPubSubMessage) {
        val channel = event.channel
        when (channel) {
            KPubSubChannelType.WORKOUT_PROFILES,
            KPubSubChannelType.WORKOUT_ALERTS,
            -> {
                // A delay of 0 asks for a sync right away when either workout channel reports a
                // change.
                syncSoon("onPubSubMessageReceived-$channel", 0)
            }
            else -> {}
        }
    }

    protected override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        // Only profile and alert changes are of interest; other entity types are ignored.
        if (event.entityType != KEntityType.WORKOUT_PROFILE && event.entityType != KEntityType.WORKOUT_ALERT) {
            return
        }
        val intentTag = event.intentTag
        when (intentTag) {
            // Commits made by this manager pass TAG as the intent tag. Ignoring them keeps a sync
            // from scheduling another sync of its own changes.
            TAG -> {
                KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                return
            }
        }
        syncSoon("onCloudEntityChanged $event", -1)
    }
}
