/*
 * Keeps routes in sync between the local database and the server. onSync reads a shared cutoff
 * time and runs a connected-app import when the cutoff is zero. syncRoutes then loads local and
 * remote routes updated after the cutoff, pulls or caches each remote, pushes the locals left
 * over, and moves the cutoff to the newest update time it saw. The cutoff and a reset flag live in
 * one lock object, so resets from pub-sub or auth events can interleave safely with a running
 * sync.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncUtils
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessageData
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * Sync [KCloudRouteSyncManager] <-> Server
 *
 * Resolve which entities to push or pull
 * [KCloudSyncUtils.resolveLoop1]
 */
class KCloudRouteSyncManager : KCloudSyncManager() {

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.ROUTE

    /**
     * Guards the sync cutoff; every read and write of both fields goes through ML.lock.
     */
    private val ML = object : KMustLock() {
        var lastSyncTimeMs = 0L

        // Set by a reset and cleared when a sync reads the cutoff, so a sync that started before
        // the reset does not replace the zero cutoff when it finishes.
        var resetPending = false
    }

    /**
     * Runs the route import in onSync when the cutoff is zero, and receives import status updates
     * from pub-sub.
     */
    private val mImportRequester = KCloudImportRequester(KEntityType.ROUTE, TAG)

    // Public Methods ///////////////////////////////////////////////////////////////////////////////

    fun resetLastSyncTimeMs() = setLastSyncTimeMs(0)

    /**
     * When full is true, the cutoff is reset first, so the next onSync runs the import and
     * compares against every route, because updatedAfter is 0.
     */
    fun syncSoon(full: Boolean, delayMs: Int?, reason: String) {
        if (full) {
            resetLastSyncTimeMs()
        }
        syncSoonInternal(reason, delayMs)
    }

    fun getConnAppImportStates() = mImportRequester.getConnAppImportStates()

    // Overrides ////////////////////////////////////////////////////////////////////////////////////

    override suspend fun onSync(reason: String): Any? {
        KLog.v(TAG, "onSync [$reason]]")
        val time = KTimePeriod.upTimeMs()

        val cloudAuth = KCloudAuth.current ?: run {
            KLog.v(TAG, "onSync no cloudAuth")
            return null
        }

        // Reading the cutoff clears resetPending, so a reset that comes later in this sync is
        // still honoured.
        val lastSyncTimeMs = getLastSyncTimeMs()
        KLog.v(TAG, "onSync lastSyncTimeMs=$lastSyncTimeMs")

        // A zero cutoff means no sync has finished since start-up, or since a reset or auth
        // change.
        if (lastSyncTimeMs == 0L) {
            KLog.v(TAG, "onSync perform cloud import")
            mImportRequester.execute(cloudAuth)
        } else {
            KLog.v(TAG, "onSync skip cloud import")
        }

        syncRoutes(cloudAuth, lastSyncTimeMs)

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(time), "ms")
        return null
    }

    private suspend fun syncRoutes(cloudAuth: KCloudAuth, lastSyncTimeMs: Long) {
        val locals = queryLocals(cloudAuth, lastSyncTimeMs)

        // If the remote query fails, nothing is pulled or pushed and the cutoff stays unchanged.
        val remotes = queryRemotes(cloudAuth, lastSyncTimeMs) ?: return KLog.v(
            TAG, "syncRoutes no remotes"
        )

        KLog.v(TAG, "syncRoutes locals=${locals.size} remotes=${remotes.size}")

        val table = KLogTable("Action", "ID", "Name", "Ms", "Notes")

        // Resolve
        val resolvedActions = LinkedHashMap<KCloudRoute.KRouteId, KCloudSyncAction>()

        val remoteUpdateTimeMs = mutableListOf<Long>()
        val localUpdateTimeMs = mutableListOf<Long>()

        // Pull/Cache any remote locally
        for (routeId in remotes.keys) {
            val loopStartMs = KTimePeriod.upTimeMs()
            val remote = remotes[routeId]!!
            remoteUpdateTimeMs.add(remote.updateTimeMs)

            // A local may be missing from locals because of the cutoff or provider filter, so it
            // is looked up by clId before resolveLoop1 treats the route as new.
            var local = locals[routeId] ?: KCloudRoute.Local.queryClId(remote.clId)

            val fitnessApp = local != null && local.getProviderType() == KCruxBoltRouteProviderType.FITNESS_APP_ID
            val action = KCloudSyncUtils.resolveLoop1(local, remote, fitnessApp, TAG, "syncRoutes")
            resolvedActions[routeId] = action

            when {
                action.isPush() -> {
                    // will push below
                }
                // A pull updates the existing local from the remote JSON, or creates one. Removing
                // it from locals keeps the push loop below from sending it back.
                action.isPull() -> {
                    locals.remove(routeId)

                    local = local?.apply { updateFrom(remote.json()) } ?: run {
                        KCloudRoute.Local.create(remote.json())
                    }
                    var note = ""
                    // Deleted routes have no file to fetch. A failed download still commits the
                    // metadata and only adds a note to the log table.
                    if (!local.deleted) {
                        val success = local.downloadFile(cloudAuth)
                        if (!success) {
                            note += "downloadFile=FAILED "
                        }
                    }
                    // The local is committed with the remote's update time, so both sides carry
                    // the same timestamp.
                    local.commitLocal(remote.updateTimeMs, TAG)
                    localUpdateTimeMs.add(local.updateTimeMs)
                    table.addRow(action.toString(), routeId, remote.getName(), KTimePeriod.upTimeElapsed(loopStartMs), note)
                }
                else -> {
                    // Actions that are neither push nor pull also leave locals, so only push cases
                    // and locals with no remote match reach the push loop.
                    locals.remove(routeId)
                    val note = if (remote.deleted) "remoteDeleted " else ""
                    table.addRow(action.toString(), routeId, remote.getName(), KTimePeriod.upTimeElapsed(loopStartMs), note)
                }
            }
        }

        // Push any remaining locals to remote
        KLog.v(TAG, "syncRoutes pushing ${locals.size} locals")
        // Each remaining local is either deleted on the server or uploaded. It is committed
        // locally, and its time counted toward the cutoff, only when the server call succeeds.
        for (local in locals.values) {
            val loopStartMs = KTimePeriod.upTimeMs()
            val routeId = local.routeId

            var note = ""
            if (local.deleted) {
                val ok = local.commitDelete(cloudAuth)
                KLog.v(TAG, "syncRoutes commitDelete", KStringify.ok(ok), local)
                if (ok) {
                    local.commitLocal(local.updateTimeMs, TAG)
                    localUpdateTimeMs.add(local.updateTimeMs)
                } else {
                    note += "commitDelete=FAILED "
                }
            } else {
                val ok = local.commitRemote(cloudAuth)
                KLog.v(TAG, "syncRoutes commitRemote", KStringify.ok(ok), local)
                if (ok) {
                    local.commitLocal(local.updateTimeMs, TAG)
                    localUpdateTimeMs.add(local.updateTimeMs)
                } else {
                    note += "commitRemote=FAILED "
                }
            }
            // A local with no matching remote has no resolved action and is logged as PUSH_CREATE.
            val action = resolvedActions[routeId] ?: KCloudSyncAction.PUSH_CREATE
            table.addRow(action.toString(), routeId, local.getName(), KTimePeriod.upTimeElapsed(loopStartMs), note)
        }

        table.log(TAG, "syncRoutes")

        // Local commit times take priority over remote times. For example, if locals are committed
        // at 300 and 400 and remotes arrived at 500, the cutoff becomes 400. With no successful
        // commits it falls back to the newest remote, and with neither it is left as is.
        val maxUpdateTimeMs = localUpdateTimeMs.maxOrNull() ?: remoteUpdateTimeMs.maxOrNull()
        KLog.v(TAG, "maxUpdateTimeMs=${maxUpdateTimeMs}")
        if (maxUpdateTimeMs != null) {
            setLastSyncTimeMs(maxUpdateTimeMs)
        }
    }

    /**
     * Returns a mutable map keyed by routeId, because syncRoutes removes entries as they are
     * handled.
     */
    private suspend fun queryLocals(cloudAuth: KCloudAuth, updatedAfterMs: Long): MutableMap<KCloudRoute.KRouteId, KCloudRoute> {
        return KCloudRoute.Local.queryAll(cloudAuth.userClId)
            .filter { isAllowed(it, updatedAfterMs) }
            .associateBy { it.routeId }
            .toMutableMap()
    }

    /**
     * Returns null when the remote query returns null, and syncRoutes treats that as a failed
     * sync.
     */
    private suspend fun queryRemotes(cloudAuth: KCloudAuth, updatedAfterMs: Long): Map<KCloudRoute.KRouteId, KCloudRoute>? {
        return KCloudRoute.Remote.queryAll(cloudAuth, updatedAfterMs)
            ?.filter { isAllowed(it, updatedAfterMs) }
            ?.associateBy { it.routeId }
    }

    // PubSub Overrides /////////////////////////////////////////////////////////////////////////////

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        when (event.channel) {
            KPubSubChannelType.ROUTE_IMPORT_REQUEST -> event.data?.let { onConnAppImportEvent(it) }
            KPubSubChannelType.CONNECTED_APP_USER -> onCloudAuthAppChanged()
            // A ROUTES message forces a full sync: the cutoff is reset and the import runs again.
            KPubSubChannelType.ROUTES -> syncSoon(true, -1, "onPubSubMessageReceived ROUTES")
            else -> {}
        }
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.ROUTE -> {
                // Events tagged with this manager's TAG are ignored. The commitLocal calls in
                // syncRoutes pass TAG, so this keeps the manager's own writes from scheduling
                // another sync.
                if (event.intentTag == TAG) {
                    KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
                } else {
                    syncSoon(false, -1, "onCloudEntityChanged $event")
                }
            }
            else -> {}
        }
    }

    // Internal Methods /////////////////////////////////////////////////////////////////////////////

    private fun onConnAppImportEvent(data: KPubSubMessageData) {
        // Messages without a connectedAppId are dropped.
        data.connectedAppId?.let { connAppClId ->
            val action = data.action
            val status = data.status
            KLog.v(TAG, "onConnAppImportEvent [$connAppClId:$action:$status]")
            onConnAppImportEvent(connAppClId, status)
        }
    }

    fun onConnAppImportEvent(connAppClId: Long, status: KPubSubCloudStatus?) {
        mImportRequester.onConnAppImportEvent(connAppClId, status)
    }

    /**
     * Any login or logout zeroes the cutoff, so the next sync compares all routes for the current
     * user.
     */
    override fun onCloudAuthChanged(isLoggedOn: Boolean) {
        KLog.v(TAG, "onCloudAuthChanged isLoggedOn=$isLoggedOn")
        resetLastSyncTimeMs()
    }

    private fun onCloudAuthAppChanged() {
        // Only schedules a sync if none is already running or pending.
        if (!isSyncingNowOrSoon) {
            syncSoon(false, -1, "onCloudAuthAppChanged")
        }
    }

    // Sync state ///////////////////////////////////////////////////////////////////////////////////

    private fun getLastSyncTimeMs(): Long {
        var lastSyncTimeMs = 0L
        ML.lock {
            lastSyncTimeMs = ML.lastSyncTimeMs
            ML.resetPending = false
        }
        return lastSyncTimeMs
    }

    /**
     * Zero always wins and sets resetPending. A nonzero value is stored only if no reset has come
     * in since the last getLastSyncTimeMs. For example, with a cutoff of 5000, a reset during a
     * sync sets it to 0, and the sync then finishing with 7000 is ignored. The next sync reads 0
     * and clears the flag.
     */
    private fun setLastSyncTimeMs(lastSyncTimeMs: Long) {
        ML.lock {
            if (lastSyncTimeMs == 0L) {
                ML.resetPending = true
            }
            if (lastSyncTimeMs == 0L || !ML.resetPending) {
                ML.lastSyncTimeMs = lastSyncTimeMs
            }
        }
    }

    // Static Methods ///////////////////////////////////////////////////////////////////////////////

    private fun isAllowed(kRoute: KCloudRoute, updatedAfterMs: Long): Boolean {
        // This when is used as an expression and has no else branch, so it must list every
        // provider type. A new type has to be placed in either the allowed or the rejected group.
        val isAllowed = when (kRoute.getProviderType()) {
            KCruxBoltRouteProviderType.WAHOO,
            KCruxBoltRouteProviderType.FITNESS_APP_ID,
            KCruxBoltRouteProviderType.WAHOO_IMPORTED,
            KCruxBoltRouteProviderType.WAHOO_CURATED
            -> true
            KCruxBoltRouteProviderType.UNKNOWN,
            KCruxBoltRouteProviderType.STRAVA,
            KCruxBoltRouteProviderType.RIDE_WITH_GPS,
            KCruxBoltRouteProviderType.WAHOO_TMP,
            KCruxBoltRouteProviderType.KOMOOT,
            KCruxBoltRouteProviderType.SINGLE_TRACKS,
            KCruxBoltRouteProviderType.MTB_PROJECT,
            KCruxBoltRouteProviderType.BBS_RACE,
            KCruxBoltRouteProviderType.BBS_COURSE,
            -> false
        }
        // The comparison is strict: a route updated exactly at the cutoff was already counted and
        // is skipped.
        return isAllowed && kRoute.updateTimeMs > updatedAfterMs
    }

    companion object {

        private const val TAG = "KCloudRouteSyncManager[ROUTES]"

        @JvmStatic
        fun get(): KCloudRouteSyncManager {
            // checkNotNull throws IllegalStateException if the manager is not registered with
            // KApp. Use opt() where it may be absent.
            return checkNotNull(KApp.get().getManager(KCloudRouteSyncManager::class)) {
                "$TAG not registered"
            }
        }

        @JvmStatic
        fun opt(): KCloudRouteSyncManager? {
            return KApp.get().getManager(KCloudRouteSyncManager::class)
        }
    }
}
