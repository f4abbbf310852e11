/*
 * Synchronizes the signed-in user's cloud plans and workouts into the local store, with the remote
 * side deciding what exists. onSync needs a current KCloudAuth and runs the plan import requester
 * only while the last-sync flag is zero. It then loads remote and local "bookend" records into
 * maps keyed by clId and reconciles plans before workouts. Each reconcile loop walks the remote
 * records, matches a local record by clId, pulls remote data in, and drops the match from the
 * local map, so any locals left over are soft-deleted. PubSub messages, foreign entity changes and
 * auth changes either schedule another sync or clear the flag.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncUtils
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessageData
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * Registered with KApp as a manager and fetched through get() or opt().
 */
class KCloudWorkoutSyncManager : KCloudSyncManager() {

    /**
     * Used only as a zero/non-zero flag: the shown code writes 0 (reset) or 1 (after a completed
     * workout sync). Every read and write goes through the lock.
     */
    private val mSyncState = object : KMustLock() {
        var lastSyncTimeMs: Long = 0
    }

    /**
     * Runs the PLAN import on a first sync and also receives connected-app import status events.
     */
    private val mImportRequester = KCloudImportRequester(KEntityType.PLAN, TAG)

    //
    // KCloudSyncManager interface
    //

    override val syncType = KCloudSyncType.WORKOUT

    override fun TAG(): String = TAG

    /**
     * Clearing the flag makes the next onSync run the cloud import again.
     */
    fun resetLastSyncTimeMs() {
        KLog.v(TAG, "resetLastSyncTimeMs")
        setLastSyncTimeMs(0)
    }

    /**
     * Returns false only when there is no auth or the bookend query fails; in both cases nothing
     * local is touched. A single plan whose download fails is logged and skipped, and the result
     * is still true.
     */
    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]")

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val startMs = KTimePeriod.upTimeMs()
        // Zero means no sync has completed since the last reset, for example right after an auth
        // change.
        if (getLastSyncTimeMs() == 0L) {
            KLog.v(TAG, "onSync perform cloud import")
            mImportRequester.execute(cloudAuth)
        } else {
            KLog.v(TAG, "onSync skip cloud import")
        }

        val remoteWorkouts = mutableMapOf<Long, KCloudWorkout>()
        val remotePlans = mutableMapOf<Long, KCloudPlan>()

        // On success, queryBookends fills both maps, keyed by cloud id.
        if (!KCloudWorkout.Remote.queryBookends(cloudAuth, remoteWorkouts, remotePlans)) {
            KLog.e(TAG, "onSync queryBookends() FAILED")
            return false
        }

        val localWorkouts = queryLocalWorkouts(cloudAuth)
        val localPlans = queryLocalPlans(cloudAuth)

        KLog.v(TAG, "onSync PLANS ${localPlans.size} locals ${remotePlans.size} remotes")
        KLog.v(TAG, "onSync WORKOUTS ${localWorkouts.size} locals ${remoteWorkouts.size} remotes")

        syncPlans(cloudAuth, localPlans, remotePlans)
        syncWorkouts(localWorkouts, remoteWorkouts)

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startMs), "ms")
        return true
    }

    /**
     * Plans with an empty providerId are hard-deleted and left out of the result. That way they
     * are neither matched nor soft-deleted later. The list is copied to a mutable list so entries
     * can be removed while the invalid ones are filtered.
     */
    private suspend fun queryLocalPlans(cloudAuth: KCloudAuth) = mutableMapOf<Long, KCloudPlan>().apply {
        val localPlans = KCloudPlan.Local.queryForBookendSync(cloudAuth.userClId).toMutableList()

        // Plans without a provider id are invalid and get hard-deleted
        val invalids = localPlans.filter { it.providerId.isEmpty() }
        invalids.forEach {
            KLog.e(TAG, "queryLocalPlans hard-deleting invalid plan", it)
            it.hardDelete(TAG)
            localPlans.remove(it)
        }

        // map is used only for its side effect; if two plans share a clId, the later one wins.
        localPlans.map { this[it.clId] = it }
    }

    private suspend fun queryLocalWorkouts(cloudAuth: KCloudAuth) = mutableMapOf<Long, KCloudWorkout>().apply {
        KCloudWorkout.Local.queryForBookendSync(cloudAuth.userClId).forEach { this[it.clId] = it }
    }

    /**
     * localPlans is consumed: each plan matched to a remote is removed, and whatever remains after
     * the first loop has no remote counterpart and gets marked deleted.
     */
    private suspend fun syncPlans(
        cloudAuth: KCloudAuth,
        localPlans: MutableMap<Long, KCloudPlan>,
        remotePlans: Map<Long, KCloudPlan>,
    ) {
        val userClId = cloudAuth.userClId

        KLog.v(TAG, "syncPlans ${localPlans.size} locals ${remotePlans.size} remotes")

        val tbl = KLogTable("Loop", "Action", "ID", "Name", "PlanId", "Ms", "Notes")

        val remotePlansIt = remotePlans.values.iterator()
        while (remotePlansIt.hasNext()) {
            val startMs = KTimePeriod.upTimeMs()
            val remote = remotePlansIt.next()
            val clId = remote.clId
            val planId = remote.planId
            var local = localPlans[clId]
            var notes = ""

            // A plan found this way was never in localPlans, so the later remove is a no-op and it
            // cannot be soft-deleted in the second loop.
            if (local == null) {
                // Not among the bookend locals, look it up by cloud id
                local = KCloudPlan.Local.queryClId(clId)
                notes += "LocalExtra, "
            }

            var action = KCloudSyncUtils.resolveLoop1(local, remote, false, TAG, "syncPlans")
            local?.let {
                // A local plan owned by a different user overrides whatever resolveLoop1 decided
                // with PULL_UPDATE_TIME.
                if (it.userClId != userClId) {
                    KLog.v(TAG, "syncPlans userClId changed", planId)
                    action = KCloudSyncAction.PULL_UPDATE_TIME
                    notes += "UserChanged, "
                }
            }
            // Removed before acting, so a plan whose download fails, or whose action is neither
            // pull nor push, still escapes the deletion loop.
            localPlans.remove(clId)

            when {
                // Nothing is ever pushed here; a push result is handled exactly like a pull, so
                // the remote copy overwrites the local one.
                action.isPull() || action.isPush() -> {
                    if (action.isPush()) {
                        KLog.w(TAG, "syncPlans PUSH unexpected", planId)
                        notes += "PushUnexpected, "
                    }

                    if (!remote.downloadFile(cloudAuth)) {
                        KLog.e(TAG, "syncPlans downloadFile FAILED", planId)
                        // Skips the table row too, leaving the local plan as it was.
                        continue
                    } else {
                        if (local == null) {
                            local = KCloudPlan.Local.create(remote.json())
                            notes += "Create, "
                        } else {
                            local.updateFrom(remote.json())
                            notes += "Update, "
                        }
                        // setUserClId2 runs only when the stored owner is 0. The plain assignment
                        // below then sets userClId on every pulled plan.
                        if (local.userClId == 0L) {
                            local.setUserClId2(userClId)
                            notes += "FixUserClId, "
                        }
                        local.setPlanType(KCruxPlanType.STRUCTURED_WORKOUT)
                        local.userClId = userClId
                        // Commits with the remote update time, so the local record carries the
                        // cloud's timestamp.
                        local.commitLocal(remote.updateTimeMs, TAG)
                    }
                }
            }

            tbl.addRow(
                1,
                action.toString(),
                clId,
                KStringify.strikeThru(remote.name, remote.deleted),
                planId,
                KTimePeriod.upTimeElapsed(startMs),
                notes.trim()
            )
        }

        KLog.v(TAG, "syncPlans deleting ${localPlans.size} locals")

        // Leftover locals are soft-deleted (deleted = true, committed with a null time), not
        // hard-deleted.
        val localPlansIt = localPlans.iterator()
        while (localPlansIt.hasNext()) {
            val startMs = KTimePeriod.upTimeMs()
            val local = localPlansIt.next().value
            local.deleted = true
            local.commitLocal(null, TAG)
            tbl.addRow(2, KCloudSyncAction.PULL_DELETION, local.clId, KStringify.strikeThru(local.name, local.deleted), local.planId, KTimePeriod.upTimeElapsed(startMs), "")
        }

        tbl.log(TAG, "syncPlans")
    }

    /**
     * Mirrors syncPlans, but with no file download and no owner check. updateFrom runs even on a
     * freshly created workout.
     */
    private suspend fun syncWorkouts(
        localWorkouts: MutableMap<Long, KCloudWorkout>,
        remoteWorkouts: Map<Long, KCloudWorkout>,
    ) {
        KLog.v(TAG, "syncWorkouts ${localWorkouts.size} locals ${remoteWorkouts.size} remotes")

        val tbl = KLogTable("Loop", "Action", "ID", "Name", "Ms", "Notes")

        val remoteWorkoutsIt = remoteWorkouts.iterator()
        while (remoteWorkoutsIt.hasNext()) {
            val startMs = KTimePeriod.upTimeMs()
            val remote = remoteWorkoutsIt.next().value
            val clId = remote.clId
            var local = localWorkouts[clId]
            var notes = ""

            if (local == null) {
                // Not among the bookend locals, look it up by cloud id
                local = KCloudWorkout.Local.queryClId(clId)
                notes += "LocalExtra, "
            }

            // Removed before resolving, so every workout that has a remote counterpart survives
            // the deletion loop, whatever its action.
            localWorkouts.remove(clId)

            val action = KCloudSyncUtils.resolveLoop1(local, remote, false, TAG, "syncWorkouts")

            when {
                action.isPush() || action.isPull() -> {
                    if (action.isPush()) {
                        KLog.w(TAG, "syncWorkouts PUSH unexpected", remote)
                        notes += "PushUnexpected, "
                    }

                    if (local == null) {
                        local = KCloudWorkout.Local.create(remote.json())
                        notes += "Create, "
                    } else {
                        notes += "Update, "
                    }

                    local.updateFrom(remote.json())
                    local.commitLocal(remote.updateTimeMs, TAG)
                }
            }

            tbl.addRow(
                1,
                action.toString(),
                clId,
                KStringify.strikeThru(remote.name, remote.deleted),
                KTimePeriod.upTimeElapsed(startMs),
                notes
            )
        }

        val localWorkoutsIt = localWorkouts.iterator()
        while (localWorkoutsIt.hasNext()) {
            val startMs = KTimePeriod.upTimeMs()
            val local = localWorkoutsIt.next().value
            local.deleted = true
            local.commitLocal(null, TAG)
            tbl.addRow(2, KCloudSyncAction.PULL_DELETION, local.clId, KStringify.strikeThru(local.name, local.deleted), KTimePeriod.upTimeElapsed(startMs), "")
        }

        tbl.log(TAG, "syncWorkouts")

        // Reached only when both reconcile passes finish. Any early return in onSync leaves the
        // flag at 0, so the import is retried on the next sync.
        setLastSyncTimeMs(1) // just set to non-zero value
    }

    /**
     * full = true clears the flag first, so the scheduled sync reruns the cloud import; delayMs is
     * passed on unchanged.
     */
    fun syncSoon(full: Boolean, delayMs: Int?, reason: String) {
        if (full) {
            resetLastSyncTimeMs()
        }
        syncSoonInternal(reason, delayMs)
    }

    //
    // PUBSUB
    //

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        // PLAN_IMPORT_REQUEST messages without data are ignored, as are channels not listed here.
        when (event.channel) {
            KPubSubChannelType.PLAN_IMPORT_REQUEST -> {
                event.data?.let { onConnAppImportEvent(it) }
            }
            KPubSubChannelType.CONNECTED_APP_USER -> {
                syncSoon(false, null, "PubSub-CONNECTED_APP_USER")
            }
            KPubSubChannelType.WORKOUTS -> {
                syncSoon(false, null, "PubSub-WORKOUTS")
            }
            else -> {

            }
        }
    }

    //
    // ENTITY CHANGES
    //

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        // Only PLAN and WORKOUT events continue; every other entity type returns at once.
        when(event.entityType) {
            KEntityType.PLAN -> {}
            KEntityType.WORKOUT -> {}
            else -> return
        }

        // Events tagged with TAG, the tag this manager passes to its own commits and hard deletes,
        // are ignored so its own writes do not trigger another sync.
        when(event.intentTag) {
            TAG -> {
                KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
            }
            else -> {
                syncSoon(false, null, "onCloudEntityChanged $event")
            }
        }
    }

    private fun onConnAppImportEvent(data: KPubSubMessageData) {
        // Messages without a connectedAppId are dropped; action is only logged.
        val connAppClId = data.connectedAppId ?: return
        val action = data.action
        val status = data.status
        KLog.v(TAG, "onConnAppImportEvent [$connAppClId:$action:$status]")
        onConnAppImportEvent(connAppClId, status)
    }

    /**
     * Public entry point that forwards straight to the import requester; the private overload
     * routes PubSub data here.
     */
    fun onConnAppImportEvent(connAppClId: Long, status: KPubSubCloudStatus?) {
        mImportRequester.onConnAppImportEvent(connAppClId, status)
    }

    //
    // CLOUD AUTH
    //

    override fun onCloudAuthChanged(isLoggedOn: Boolean) {
        KLog.v(TAG, "onCloudAuthChanged isLoggedOn=$isLoggedOn")
        // Both logon and logoff clear the flag, so the next sync for any account starts with an
        // import.
        resetLastSyncTimeMs()
    }

    //
    // LAST SYNC TIME
    //

    private fun getLastSyncTimeMs(): Long {
        // Copied out inside the lock so the caller never reads the field unguarded.
        var value: Long = 0
        mSyncState.lock { value = mSyncState.lastSyncTimeMs }
        return value
    }

    private fun setLastSyncTimeMs(lastSyncTimeMs: Long) {
        KLog.v(TAG, "setLastSyncTimeMs $lastSyncTimeMs")
        mSyncState.lock { mSyncState.lastSyncTimeMs = lastSyncTimeMs }
    }

    //
    // CONSTS
    //

    companion object {

        private const val TAG = "KCloudWorkoutSyncManager[WO]"

        /**
         * get throws IllegalStateException when the manager is not registered; opt returns null
         * instead.
         */
        @JvmStatic
        fun get(): KCloudWorkoutSyncManager {
            return KApp.get().getManager(KCloudWorkoutSyncManager::class)
                ?: throw IllegalStateException("$TAG not registered")
        }

        @JvmStatic
        fun opt(): KCloudWorkoutSyncManager? {
            return KApp.get().getManager(KCloudWorkoutSyncManager::class)
        }
    }
}
