package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.KAppAdapter
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.manager.KCloudAuthEventType
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages synchronization between the cloud and local database.
 */
@Suppress("KDocUnresolvedReference")
abstract class KCloudSyncManager : KManager() {

    /**
     * Sync is accomplished via a coroutine.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Setup in #onStart, released in #onStop
     */
    private val subscribers = mutableListOf<KAppEventBusSubscriber>()

    //
    // #syncSoonInternal / #syncNow
    //

    /**
     * If true, schedule a sync while processing `onAllStarted`.
     */
    open var syncOnAllStarted = true

    /**
     * The delay between the request for a sync (via #syncSoonInternal) and when the sync actually
     * occurs, ms.
     */
    open var syncSoonDelayMs = 10_000

    /**
     * Sync state, guarded by its own lock.
     */
    private val ML = object : KMustLock() {

        /**
         * If not null, a sync is already scheduled.
         *
         * Managed via #syncSoonInternal/#syncNow.
         */
        var pendingJob: Job? = null

        /**
         * If true, [syncNow] is in the process of the data sync.
         */
        var isSyncing: Boolean = false

        /**
         * Incremented at the end of [syncNow].
         */
        var syncCount = 0

        /**
         * Custom permissions.
         */
        var customPermissions = mutableSetOf<KCloudSyncPermission>()

        /**
         * Sync reasons that failed to complete and should be tried again if/when possible. Again,
         * if/when possible hopefully after issue (ex network down) has been resolved.
         */
        val retryReasons = mutableSetOf<String>()
    }

    /**
     * Start a coroutine that runs after delay [delayMs] (or [syncSoonDelayMs] when null or
     * negative) has elapsed. A previously scheduled `pendingJob` is superseded. At the end of the
     * coroutine's delay, call [syncNow] to actually perform the sync.
     */
    protected open fun syncSoonInternal(reason: String, delayMs: Int?) {

        // Null or negative falls back to syncSoonDelayMs, while 0 is kept and syncs right away.
        // Callers pass -1 for the default delay.
        val delayFixedMs = if (delayMs != null && delayMs >= 0) delayMs else syncSoonDelayMs

        KLog.v(TAG(), "syncSoonInternal syncing in ${delayFixedMs}ms [$reason]")

        // The state is read before scheduling so that only a READY-to-SCHEDULED change is
        // announced; rescheduling an already scheduled sync sends no event.
        val prevSyncState = syncState

        ML.lock {

            if (ML.pendingJob != null) {
                KLog.v(TAG(), "syncSoonInternal cancelling previous pending job")
            }

            ML.pendingJob = coroutineScope.launch {
                delay(delayFixedMs.toLong())

                var _doSync = false

                ML.lock {
                    // An earlier job is not cancelled when it is replaced. When it wakes,
                    // pendingJob holds a newer job, so it does nothing, and only the most recently
                    // scheduled job calls syncNow.
                    if (ML.pendingJob == this@launch) {
                        ML.pendingJob = null
                        _doSync = true
                    } else {
                        KLog.v(TAG(), "syncSoonInternal pending job was cancelled")
                    }
                }

                if (_doSync) {
                    syncNow(reason)
                }
            }
        }

        if (prevSyncState != syncState) {
            notifySyncStateChanged(reason)
        }
    }

    /**
     * Runs [onSync] if permitted and no sync is in progress. Updates the [KCloudSyncState] and
     * notifies subscribers of state changes.
     */
    private suspend fun syncNow(reason: String) {

        // Runs before ML is taken here. onPreSync locks ML itself and may register a retry reason.
        val allowed = onPreSync(reason)

        var doSync = false

        ML.lock {
            if (ML.pendingJob?.isCompleted == true) ML.pendingJob = null

            val currentSyncState = syncState

            // A request that arrives while a sync is running is dropped, not queued. Only READY
            // plus permission starts onSync.
            doSync = currentSyncState == KCloudSyncState.READY && allowed
            KLog.v(
                TAG(),
                "syncNow syncState=$currentSyncState allowed=$allowed doSync=$doSync [$reason]"
            )

            if (doSync) {
                ML.isSyncing = true
            }
        }

        // Sent even when the sync is skipped, so subscribers see the pending job's SCHEDULED state
        // end.
        notifySyncStateChanged(reason)

        if (!doSync) return

        // Runs outside the lock, so syncState, syncCount and new scheduling stay usable during a
        // long sync.
        val result = try {
            onSync(reason)
        } catch (e: Throwable) {
            ML.lock { ML.isSyncing = false }
            notifySyncStateChanged(reason)
            throw e
        }

        ML.lock {
            ML.isSyncing = false
            ML.syncCount += 1
        }

        notifySyncStateChanged(reason)

        // onPostSync is on the main thread
        withContext(Dispatchers.Main) {
            onPostSync(result)
        }
    }

    @Suppress("PropertyName")
    protected open fun onPreSync(reason: String): Boolean {
        var customSyncPermission: KCloudSyncPermission? = null
        ML.lock {
            // A single custom permission that is not permitted denies the sync, and this is
            // checked before the network.
            customSyncPermission = ML.customPermissions.find { !it.isPermitted }
        }

        if (customSyncPermission != null) {
            KLog.w(TAG(), "onPreSync denied by $customSyncPermission")
            return false
        } else if (!isNetworkAvailable()) {
            KLog.w(TAG(), "onPreSync no network, sync when network returns")
            // Only a missing network records a retry reason. A denial by a custom permission
            // leaves the retry set as it is.
            registerRetryReason("NoNetwork")
            return false
        } else {
            // A permitted sync clears every retry reason, including ones a subclass registered.
            clearRetryReasons()
            return true
        }
    }

    /**
     * The subclass should override this function to execute the sync of local and cloud data.
     */
    abstract suspend fun onSync(reason: String): Any?

    /**
     * Called on the main thread with the result of [onSync].
     */
    protected open fun onPostSync(result: Any?) {
    }

    //
    // sync types
    //

    abstract val syncType: KCloudSyncType

    //
    // sync states
    //

    val isSyncing: Boolean get() = syncState == KCloudSyncState.SYNCING

    val isSyncScheduled: Boolean get() = syncState == KCloudSyncState.SCHEDULED

    val isSyncingNowOrSoon: Boolean get() = isSyncing || isSyncScheduled

    val syncCount: Int
        get() {
            var syncCount = 0
            ML.lock { syncCount = ML.syncCount }
            return syncCount
        }

    val syncState: KCloudSyncState
        get() {
            // SYNCING takes precedence over SCHEDULED. Both flags are read under one lock, so the
            // pair is consistent.
            var tmpSyncState = KCloudSyncState.READY
            ML.lock {
                when {
                    ML.isSyncing -> tmpSyncState = KCloudSyncState.SYNCING
                    ML.pendingJob != null -> tmpSyncState = KCloudSyncState.SCHEDULED
                }
            }
            return tmpSyncState
        }

    //
    // sync permissions
    //

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    fun addCustomSyncPermission(permission: KCloudSyncPermission) {
        KLog.v(TAG(), "addCustomSyncPermission $permission")
        ML.lock { ML.customPermissions.add(permission) }
    }

    fun removeCustomSyncPermission(permission: KCloudSyncPermission) {
        KLog.v(TAG(), "removeCustomSyncPermission $permission")
        ML.lock { ML.customPermissions.remove(permission) }
    }

    //
    // event queue management
    //

    override fun onAllStarted() {
        if (syncOnAllStarted) {
            // -1 selects syncSoonDelayMs.
            syncSoonInternal(KCloudSyncReason.onAllStarted, -1)
        }
    }

    override fun onStart() {
        KLog.v(TAG(), "onStart")

        val app = KApp.get()
        subscribers.add(app.subscribe(KAppEventType.CLOUD_PUB_SUB_MESSAGE_RECEIVED) { _, data ->
            if (data is KPubSubMessage) {
                onPubSubMessageReceived(data)
            }
        })
        subscribers.add(app.subscribe(KAppEventType.CLOUD_ENTITY_CHANGED) { _, data ->
            if (data is KCloudEntityChangeEvent) {
                onCloudEntityChanged(data)
            }
        })
        subscribers.add(app.subscribe(KAppEventType.CLOUD_AUTH) { subEventType, data ->
            if (subEventType is KCloudAuthEventType &&
                subEventType === KCloudAuthEventType.CLOUD_AUTH_CHANGED
            ) {
                // A non-null payload means logged in. Logging out schedules no sync but still
                // calls onCloudAuthChanged.
                val loggedIn = data != null
                if (loggedIn) {
                    // Delay 0 syncs immediately after login.
                    syncSoonInternal(KCloudSyncReason.onCloudAuthChanged, 0)
                }
                onCloudAuthChanged(loggedIn)
            }
        })

        if (requiresPubSub()) {
            KCloudPubSubManager.opt()?.register(TAG())
        }
    }

    override fun onStop() {
        KLog.v(TAG(), "onStop")

        // Unsubscribing and clearing means a later onStart does not add duplicate handlers.
        for (subscriber in subscribers) subscriber.unsubscribe()
        subscribers.clear()

        // Deregisters even when requiresPubSub() returned false.
        KCloudPubSubManager.opt()?.deregister(TAG())
    }

    override fun onPoll(pollCountSec: Long) {
        super.onPoll(pollCountSec)

        // Checked once per 10 poll seconds (10, 20, 30, ...). A retry is scheduled only when
        // reasons exist and nothing is running or scheduled.
        if (pollCountSec % 10 == 0L) {
            if (!isSyncingNowOrSoon) {
                getRetryReasons()?.let { retryReasons ->
                    if (isNetworkAvailable()) {
                        syncSoonInternal("retryReasons=$retryReasons", -1)
                    } else {
                        KLog.v(TAG(), "no network, cannot retry retryReasons=$retryReasons")
                    }
                }
            }
        }
    }

    open fun onCloudAuthChanged(isLoggedOn: Boolean) {}

    protected open fun onPubSubMessageReceived(event: KPubSubMessage) {}

    protected open fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {}

    /**
     * Removes every element with the same id, and every KCloudEntity sharing the item's non-null
     * token. Returns true if anything was removed, and false for a null item.
     */
    protected fun <T : KEntity> remove(item: T?, items: MutableList<T>): Boolean {
        if (item == null) return false

        var removed = false

        val id = item.id

        var token: String? = null
        @Suppress("LiftReturnOrAssignment")
        if (item is KCloudEntity) token = item.token

        val iter: MutableIterator<T> = items.iterator()
        @Suppress("ControlFlowWithEmptyBody")
        while (iter.hasNext()) {
            val entity: T = iter.next()

            if (entity == null) {
                // Nothing
            } else if (entity.id == id) {
                iter.remove()
                removed = true
            } else if (token == null || entity !is KCloudEntity || token != entity.token) {
                // Nothing
            } else {
                iter.remove()
                removed = true
            }
        }

        return removed
    }

    /**
     * Override and return false to skip registering with the [KCloudPubSubManager] in [onStart].
     *
     * The default behavior is to register with the [KCloudPubSubManager].
     */
    @Suppress("KDocUnresolvedReference")
    protected open fun requiresPubSub() = true

    //
    // sync state changed
    //

    private fun notifySyncStateChanged(reason: String) {
        val event = KCloudSyncStateChangedEvent(syncType, syncState, reason)
        KApp.get().notifySubscribers(
            KAppEventType.CLOUD_SYNC,
            KCloudSyncEventType.SYNC_STATE_CHANGED,
            event
        )
    }

    //
    // retryReasons
    //

    protected fun registerRetryReason(reason: String) {
        ML.lock {
            ML.retryReasons.add(reason)
            KLog.v(TAG(), "registerRetryReason ${ML.retryReasons}")
        }
    }

    private fun clearRetryReasons() {
        ML.lock {
            ML.retryReasons.clear()
        }
    }

    private fun getRetryReasons(): String? {
        var tempRetryReasons: String? = null
        ML.lock {
            // The set's string form is used as log and reason text. Null when empty, so onPoll
            // skips the retry.
            tempRetryReasons = if (ML.retryReasons.isNotEmpty()) ML.retryReasons.toString() else null
        }
        return tempRetryReasons
    }

    //
    // Misc
    //

    private fun isNetworkAvailable(): Boolean {
        return KAppAdapter.get().getNetworkReachabilityStatus().isReachable()
    }

    //
    // Reasons
    //

    object KCloudSyncReason {
        const val onAllStarted = "onAllStarted"
        const val onCloudAuthChanged = "onCloudAuthChanged"
    }
}
