/*
 * Runs a live-tracking state machine that streams workout progress to the cloud while a qualifying
 * workout is running. Setters record per-app workout state, location, type, selected route and GPS
 * flags under one lock, and the manager's onPoll feeds a poll event to the current State. READY
 * waits for a workout with GPS, a cloud auth and a live-track token, then CREATING_SESSION obtains
 * a session and TRACKING sends changed values and new fit delta files on a coroutine. Results come
 * back through handleEvent, and every failure or timeout restarts at READY. All shared fields and
 * state changes go through one mutex.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.adapter.KFeaturesAdapter
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter
import com.ralrevio.kotlin_common.adapter.KAppAdapter
import com.ralrevio.kotlin_common.adapter.KWorkoutAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudLiveTrackSession
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltWorkoutState
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("unused")
class KCloudLiveTrackManager : KManager() {

    companion object {
        const val TAG = "KCloudLiveTrackManager"

        /**
         * Durations in milliseconds and seconds; _10minMs is how long without a successful send
         * before the link counts as down.
         */
        const val _1minMs = 1 * 60 * 1000L
        const val _10minMs = 10 * 60 * 1000L
        const val _1HrMs = 1 * 60 * 60 * 1000L
        const val _12HrMs = 12 * 60 * 60 * 1000L

        const val _30minSec = 30 * 60L

        /**
         * Returns the manager registered with the app, or null when none is registered.
         */
        @JvmStatic
        fun opt(): KCloudLiveTrackManager? {
            return KApp.get().getManager(KCloudLiveTrackManager::class)
        }
    }

    /**
     * Payloads sent to LIVE_TRACK subscribers: STARTED and STOPPED on entering and leaving
     * TRACKING, COMMS_DOWN and COMMS_UP when the link state flips.
     */
    enum class KCloudLiveTrackEventType {
        STARTED,
        STOPPED,
        COMMS_DOWN,
        COMMS_UP,
    }

    /**
     * Counters for one tracked workout, fed in 3-second steps by TRACKING polls and read for logs,
     * subscribers and the analytics event sent when tracking stops.
     */
    class KCloudLiveTrackStats {
        var totalSec: Int = 0
        var noNetworkSec: Int = 0
        var slowSendSec: Int = 0
        var idleSec: Int = 0
        var sendOk: Int = 0
        var sendFailed: Int = 0
        var sendOkUpTimeMs: Long = KTimePeriod.upTimeMs()
        var isCommsDown: Boolean = false
        var commsDownCount: Int = 0

        /**
         * Integer percentages of totalSec, rounded down and 0 before any time is counted; for
         * example idleSec 30 of totalSec 90 gives 33.
         */
        val idlePerc get() = if (totalSec == 0) 0 else (idleSec * 100) / totalSec
        val slowSendPerc get() = if (totalSec == 0) 0 else (slowSendSec * 100) / totalSec
        val noNetworkPerc get() = if (totalSec == 0) 0 else (noNetworkSec * 100) / totalSec
        /**
         * Share of completed sends that succeeded, or 100 when none has completed yet; 3 ok and 1
         * failed gives 75.
         */
        val sendOkPerc
            get() = (sendFailed + sendOk).let {
                if (it == 0) 100 else (sendOk * 100 / it)
            }

        override fun toString(): String {
            return "KCloudLiveTrackStats [total=${totalSec}sec idle=${idlePerc}% noNw=${noNetworkPerc}% slow=${slowSendPerc}% sendOk=${sendOkPerc}% down=${isCommsDown} downCount=${commsDownCount}]"
        }

        /**
         * Adds the elapsed seconds, then reports a link change; it returns an event only when the
         * down flag flips, so a link that stays down raises COMMS_DOWN once and counts once.
         */
        fun onPoll(pollDeltaSec: Int): KCloudLiveTrackEventType? {
            totalSec += pollDeltaSec

            val wasDown = isCommsDown
            // Down means more than ten minutes of uptime have passed since the last successful
            // send, or since tracking began, because TRACKING entry resets sendOkUpTimeMs.
            val nowDown = KTimePeriod.upTimeHasElapsed(sendOkUpTimeMs, _10minMs)

            if (wasDown != nowDown) {
                isCommsDown = nowDown
                return if (nowDown) {
                    commsDownCount += 1
                    KCloudLiveTrackEventType.COMMS_DOWN
                } else {
                    KCloudLiveTrackEventType.COMMS_UP
                }
            }

            return null
        }
    }

    /**
     * One snapshot of what is to be sent. Being a data class, two snapshots are equal only when
     * all six fields match, and TRACKING relies on this to detect that nothing has changed.
     */
    internal data class TrackingValues(
        var nextFileNum: Int,
        var routeCId: Long,
        var workoutState: KCruxBoltWorkoutState?,
        var wt: KCruxWorkoutType,
        var latDeg: Double?,
        var lonDeg: Double?
    ) {
        /**
         * Coordinates are printed as floats to keep log lines short.
         */
        override fun toString(): String {
            return "[nextFileNum=$nextFileNum routeCId=$routeCId state=$workoutState " +
                    "wt=$wt loc=[${latDeg?.toFloat()},${lonDeg?.toFloat()}]]"
        }
    }

    /**
     * Latest reported data for one workout of one app, keyed by appToken plus workoutNum; the
     * setters create it on first use.
     */
    internal class WorkoutInfo(
        val appToken: String,
        val workoutNum: Int
    ) {
        /**
         * 0.0 marks an unknown position; getPublishJson omits the coordinates when either one is
         * 0.0.
         */
        var latDeg: Double = 0.0
        var lonDeg: Double = 0.0
        var state = KCruxBoltWorkoutState.NO_WORKOUT
        var wt: KCruxWorkoutType = KCruxWorkoutType.UNKNOWN
        val stats = KCloudLiveTrackStats()
        var lastLinkRefreshUpTimeMs: Long = -1

        override fun toString(): String {
            return "WorkoutInfo [$appToken:$workoutNum $state]"
        }
    }

    /**
     * The current machine state; it is replaced only through setState.
     */
    private var state: State = State_READY()

    /**
     * Searched in insertion order, so when several workouts qualify, getNextWorkoutInfo picks the
     * earliest registered.
     */
    private val workoutInfos: MutableList<WorkoutInfo> = mutableListOf()

    /**
     * Set only by refreshLtToken and read under the mutex; TRACKING compares it with the token it
     * started with.
     */
    private var ltToken: String? = null // If not null can track

    /**
     * Route id per app token; getSelectedRoutedClId returns 0 when none is set.
     */
    private val routeClIds: MutableMap<String, Long> = mutableMapOf()

    /**
     * Explicit GPS flag per app token. When an app has no entry, getNextWorkoutInfo falls back to
     * the workout type's location type.
     */
    private val gpsEnabled: MutableMap<String, Boolean> = mutableMapOf()

    var localFitDeltaFolder: KFile? = null

    var elemntFitDeltaBaseFolder: KFile? = null

    private val subscribers: MutableList<KAppEventBusSubscriber> = mutableListOf()

    /**
     * Session creation and delta sending run on IO threads so polls never block on the network.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Guards state, workoutInfos, ltToken and both maps. The code takes it again while already
     * holding it, for example setState called from a handleEvent callback.
     */
    private val mutex = object : KMustLock() {}

    override fun TAG() = TAG

    /**
     * Refreshes the token after any cloud auth event and after a user sync reaches READY, so a
     * login, logout or user change is seen within one TRACKING tick.
     */
    override fun onStart() {
        val app = KApp.get()

        subscribers.add(app.subscribe(KAppEventType.CLOUD_AUTH) { _, _ ->
            refreshLtToken()
        })

        subscribers.add(app.subscribe(KAppEventType.CLOUD_SYNC) { type, data ->
            if (type == KCloudSyncEventType.SYNC_STATE_CHANGED && data is KCloudSyncStateChangedEvent && data.type == KCloudSyncType.USER && data.state == KCloudSyncState.READY) {
                refreshLtToken()
            }
        })
    }

    /**
     * Reads the token once every manager has started, since the user sync manager it queries may
     * not be ready during onStart.
     */
    override fun onAllStarted() {
        super.onAllStarted()

        refreshLtToken()
    }

    /**
     * Drops both event bus subscriptions so the lambdas stop calling into this manager.
     */
    override fun onStop() {
        subscribers.run {
            forEach { it.unsubscribe() }
            clear()
        }
    }

    /**
     * Each manager poll becomes one poll event. The states count these polls as seconds in their
     * timeouts.
     */
    override fun onPoll(pollCountSec: Long) {
        super.onPoll(pollCountSec)

        handleEvent(EventType.poll)
    }

    /**
     * The exit and entry events run under the same lock as the transition itself
     */
    private fun setState(state: State) {
        // Exit of the old state runs before the field is replaced and entry of the new one after,
        // so the exit handlers of TRACKING still see their own workout data.
        mutex.lock {
            this.state.onEvent(EventType.state_exit, null)
            this.state = state
            this.state.onEvent(EventType.state_entry, null)
        }
    }

    /**
     * Entry point for polls and for the results that the launched coroutines deliver; the whole
     * state handler runs under the lock.
     */
    internal fun handleEvent(eventType: EventType, eventData: Any? = null) {
        mutex.lock {
            this.state.onEvent(eventType, eventData)
        }
    }

    /**
     * Setting NO_WORKOUT makes READY skip this workout and makes TRACKING begin finalizing.
     */
    fun setWorkoutState(appToken: String, workoutNum: Int, state: KCruxBoltWorkoutState) {
        KLog.v(TAG, "setWorkoutState [$appToken:$workoutNum] state=$state")

        mutex.lock {
            regWorkoutInfo(appToken, workoutNum).state = state
        }
    }

    /**
     * The position is stored without checks; 0.0 in either coordinate is treated as unknown when
     * publishing.
     */
    fun setWorkoutLocation(
        appToken: String,
        workoutNum: Int,
        latDeg: Double,
        lonDeg: Double
    ) {
        KLog.v(TAG, "setWorkoutLocation [$appToken:$workoutNum] [${latDeg.toFloat()},${lonDeg.toFloat()}]")

        mutex.lock {
            regWorkoutInfo(appToken, workoutNum).apply {
                this.latDeg = latDeg
                this.lonDeg = lonDeg
            }
        }
    }

    fun setWorkoutType(appToken: String, workoutNum: Int, wt: KCruxWorkoutType) {
        KLog.v(TAG, "setWorkoutType [$appToken:$workoutNum] $wt")

        mutex.lock {
            regWorkoutInfo(appToken, workoutNum).apply {
                this.wt = wt
            }
        }
    }

    /**
     * Stored per app rather than per workout; TRACKING reads it on every send tick, so a change is
     * sent with the next values.
     */
    fun setSelectedRouteClId(appToken: String, routeClId: Long) {
        KLog.v(TAG, "setSelectedRouteClId [$appToken] routeClId=$routeClId")

        mutex.lock {
            routeClIds[appToken] = routeClId
        }
    }

    /**
     * A true flag for any app is also required by READY before tracking starts.
     */
    fun setGpsEnabled(appToken: String, gpsEnabled: Boolean) {
        KLog.v(TAG, "setGpsEnabled [$appToken] $gpsEnabled")

        mutex.lock {
            this.gpsEnabled[appToken] = gpsEnabled
        }
    }

    /**
     * Find-or-create under the lock, so concurrent setters for the same key share one entry. It
     * returns the live object, which the setters then modify.
     */
    private fun regWorkoutInfo(appToken: String, workoutNum: Int): WorkoutInfo {
        var workoutInfo: WorkoutInfo? = null

        mutex.lock {
            workoutInfo = workoutInfos.find {
                it.appToken == appToken && it.workoutNum == workoutNum
            }

            if (workoutInfo == null) {
                workoutInfo = WorkoutInfo(
                    appToken = appToken,
                    workoutNum = workoutNum
                )
                workoutInfos.add(workoutInfo!!)
            }
        }

        return workoutInfo!!
    }

    /**
     * Null unless the current state is TRACKING, which overrides these three getters.
     */
    val trackingAppToken: String?
        get() {
            var trackingAppToken: String? = null
            mutex.lock { trackingAppToken = state.trackingAppToken }
            return trackingAppToken
        }

    val trackingWorkoutNum: Int?
        get() {
            var trackingWorkoutNum: Int? = null
            mutex.lock { trackingWorkoutNum = state.trackingWorkoutNum }
            return trackingWorkoutNum
        }

    val trackingStats: KCloudLiveTrackStats?
        get() {
            var trackingStats: KCloudLiveTrackStats? = null
            mutex.lock { trackingStats = state.trackingStats }
            return trackingStats
        }

    /**
     * 0 when the app has not selected a route.
     */
    private fun getSelectedRoutedClId(appToken: String): Long {
        var routeClId: Long? = null
        mutex.lock { routeClId = routeClIds[appToken] }
        return routeClId ?: 0L
    }

    /**
     * Null, not false, when the app never reported, so callers can tell "unset" from "off".
     */
    private fun isGpsEnabled(appToken: String): Boolean? {
        var enabled: Boolean? = null
        mutex.lock { enabled = gpsEnabled[appToken] }
        return enabled
    }

    /**
     * Keeps the token only when live tracking is enabled for the cloud user and that user is the
     * authenticated one; otherwise it clears the token, which blocks READY and restarts TRACKING.
     */
    private fun refreshLtToken() {
        val cloudUser = KCloudUserSyncManager.opt()?.cloudUser
        val ltToken = cloudUser?.livetrackToken
        // The differing fallbacks -2 and -3 ensure that a missing user or a missing auth never
        // counts as a match.
        val userClId = cloudUser?.clId ?: -2
        val ltEnabled = cloudUser?.isLiveTrackEnabled ?: false
        val syncUserClId = KCloudAuth.current?.userClId ?: -3
        val userMatch = userClId == syncUserClId
        KLog.v(TAG, "refreshLtToken ltEnabled=$ltEnabled userOk=$userMatch ltToken=${KStringify.ok(ltToken)}")
        mutex.lock {
            // Only the assignment is locked; the user and auth reads above happen outside the
            // lock.
            this.ltToken = if (ltEnabled && userMatch)
                ltToken
            else
                null
        }
    }

    // Return active workout with GPS enabled
    private fun getNextWorkoutInfo(): WorkoutInfo? {
        // Returns the first workout that is not NO_WORKOUT and whose app allows GPS.
        workoutInfos.forEach {
            val hasWorkout = it.state != KCruxBoltWorkoutState.NO_WORKOUT
            // Without an explicit flag for the app, only outdoor workout types count; an explicit
            // false excludes the workout even when it is outdoor.
            val gpsOk = isGpsEnabled(it.appToken) ?: (KWorkoutAdapter.get().getWorkoutLocationType(it.wt) == KCruxWorkoutLocationType.OUTDOOR)
            if (hasWorkout && gpsOk) {
                return it
            }
        }
        return null
    }

    /**
     * Builds the publish body: encoded fit deltas, user id, and optional workout type, position
     * and state.
     */
    internal fun getPublishJson(userClId: Long, values: TrackingValues, fitDeltaFiles: List<KFile>): KJsonObject {
        val wa = KWorkoutAdapter.get()
        val json = KJsonObject()

        val encodedFiles = mutableListOf<String>()
        // A file that fails to encode is logged and skipped, and the rest are still sent.
        fitDeltaFiles.forEach { fit ->
            val encoded = wa.encodeFitDelta(fit)
            if (encoded != null) {
                KLog.v(TAG, "${fit.name} is ${encoded.length}B")
                encodedFiles.add(encoded)
            } else {
                KLog.e(TAG, "getPublishJson encodeFitDelta FAILED $fit")
            }
        }
        // The fit key is present only when at least one file encoded.
        if (encodedFiles.isNotEmpty()) json.setStrList("fit", encodedFiles)
        json.setLong("user_id", userClId)

        if (values.wt != KCruxWorkoutType.UNKNOWN) json.setInt("workout_type", values.wt.code)

        val latDeg = values.latDeg
        val lonDeg = values.lonDeg
        // Both coordinates must be non-null and nonzero, so an unknown position is never sent as
        // 0,0.
        if ((latDeg != null && latDeg != 0.0) && (lonDeg != null && lonDeg != 0.0)) {
            json.setDouble("lat", latDeg)
            json.setDouble("lon", lonDeg)
        }

        // NO_WORKOUT maps to completed, ACTIVE to in_progress and both pause kinds to paused; any
        // other state omits workout_state.
        when (values.workoutState) {
            KCruxBoltWorkoutState.NO_WORKOUT -> {
                json.setStr("workout_state", "completed")
            }
            KCruxBoltWorkoutState.ACTIVE -> {
                json.setStr("workout_state", "in_progress")
            }
            KCruxBoltWorkoutState.PAUSED_USER,
            KCruxBoltWorkoutState.PAUSED_AUTO -> {
                json.setStr("workout_state", "paused")
            }
            else -> {}
        }

        return json
    }

    /**
     * Base of the machine states. Each instance is created fresh on every transition, so its
     * counters start at zero.
     */
    internal abstract inner class State {
        /**
         * Counts polls handled by this state instance; READY, CREATING_SESSION and TRACKING use it
         * for periodic logs, a timeout and the 3-second tick.
         */
        var pollCountSec = 0L

        /**
         * Default null values; only TRACKING reports a workout.
         */
        open val trackingAppToken: String? = null
        open val trackingWorkoutNum: Int? = null
        open val trackingStats: KCloudLiveTrackStats? = null

        fun logv(eventType: EventType, extra: String = "") {
            KLog.v(TAG, "[$this << $eventType] $extra")
        }

        fun logve(eventType: EventType, ok: Boolean, extra: String = "") {
            KLog.ve(TAG, ok, "[$this << $eventType] $extra")
        }

        // Transitions which we just want to ignore
        fun ignore(eventType: EventType, extra: String = "") {
            KLog.v(TAG, "[$this << $eventType] ignore $extra")
        }

        // Transitions which should never happen
        fun unexpected(eventType: EventType, extra: String = "") {
            KLog.e(TAG, "[$this << $eventType] unexpected $extra")
        }

        /**
         * Every restart goes back to READY, whose entry deregisters from pubsub before the next
         * attempt.
         */
        fun restart(ok: Boolean, reason: String) {
            KLog.ve(TAG, ok, "[$this] restarting LT [$reason]")
            setState(State_READY())
        }

        abstract fun onEvent(eventType: EventType, eventData: Any?)
    }

    /**
     * Idle state that waits for everything needed to start a session.
     */
    internal inner class State_READY : State() {
        override fun toString(): String {
            return "READY"
        }

        override fun onEvent(eventType: EventType, eventData: Any?) {
            when (eventType) {
                // The deregister on entry also undoes any registration left by an earlier session
                // after a restart.
                EventType.state_entry -> {
                    logv(eventType, "deregister from pubsub")
                    KCloudPubSubManager.get().deregister("KCloudLiveTrackManager")
                }

                EventType.poll -> {
                    pollCountSec += 1

                    // Only picks whether to log; 20 polls per log.
                    val periodic = pollCountSec % 20 == 0L

                    mutex.lock {
                        val workoutInfo = getNextWorkoutInfo()

                        // Requires at least one app with GPS explicitly true, on top of the
                        // per-workout check in getNextWorkoutInfo.
                        val isGpsEnabled = gpsEnabled.containsValue(true)

                        val cloudAuth = KCloudAuth.current

                        // A token and auth captured here stay fixed for the whole session, even if
                        // the manager's values change later.
                        if (workoutInfo != null && isGpsEnabled && cloudAuth != null && ltToken != null) {
                            if (periodic) {
                                KLog.v(TAG, "<< $eventType next workout $workoutInfo periodicLog=$periodic")
                            }

                            setState(
                                State_CREATING_SESSION(
                                    workoutInfo,
                                    cloudAuth,
                                    ltToken!!
                                )
                            )
                        } else {
                            ignore(eventType)
                        }
                    }
                }

                // READY receives state_exit when it is replaced, so this is normal.
                EventType.state_exit -> ignore(eventType)

                EventType.send_fit_deltas_complete,
                EventType.create_lt_session_complete -> unexpected(eventType)
            }

        }
    }

    /**
     * Waits for the session requested on entry and gives up after a timeout.
     */
    internal inner class State_CREATING_SESSION(
        val workoutInfo: WorkoutInfo,
        val cloudAuth: KCloudAuth,
        val ltToken: String
    ) : State() {
        override fun toString(): String {
            return "CREATING_SESSION"
        }

        override fun onEvent(eventType: EventType, eventData: Any?) {
            when (eventType) {
                EventType.state_entry -> {
                    // The session call runs off the lock; this state advances only when
                    // create_lt_session_complete arrives.
                    coroutineScope.launch {
                        creatingSessionOnEvent(eventType, this@KCloudLiveTrackManager)
                    }
                }

                EventType.poll -> {
                    pollCountSec += 1
                    // On the 31st poll without a result it restarts; a result arriving after that
                    // reaches READY and is logged as unexpected.
                    if (pollCountSec > 30) {
                        restart(false, "timeout in $this")
                    }
                }

                EventType.create_lt_session_complete -> {
                    // A null payload means session creation failed.
                    val ltSession = eventData as KCloudLiveTrackSession?

                    logv(eventType, ltSession.toString())

                    if (ltSession != null) {
                        setState(
                            State_TRACKING(
                                workoutInfo,
                                cloudAuth,
                                ltToken,
                                ltSession
                            )
                        )
                    } else {
                        restart(false, "no ltSession")
                    }
                }

                EventType.state_exit -> ignore(eventType)

                EventType.send_fit_deltas_complete -> unexpected(eventType)
            }
        }
    }

    /**
     * Streams one workout: every 3 polls it checks the link, sends changed values and new delta
     * files, and after the workout ends keeps going for about a minute before it restarts.
     */
    internal inner class State_TRACKING(
        val workoutInfo: WorkoutInfo,
        val cloudAuth: KCloudAuth,
        val ltToken: String,
        val ltSession: KCloudLiveTrackSession
    ) : State() {
        /**
         * The last values the cloud accepted. Starting from file 0 with an empty state means the
         * first tick always sends.
         */
        var confirmed = TrackingValues(0, 0L, null, KCruxWorkoutType.UNKNOWN, null, null)

        /**
         * -1 means idle. isSendingSec is 0 while a send is in flight and grows by 3 per tick;
         * isFinalizingSec grows by 3 per finalizing tick.
         */
        private var isSendingSec = -1
        private var isFinalizingSec = -1

        override val trackingAppToken: String? get() = workoutInfo.appToken
        override val trackingWorkoutNum: Int? get() = workoutInfo.workoutNum
        /**
         * The stats object belongs to WorkoutInfo, so its counts remain readable after this state
         * ends.
         */
        override val trackingStats: KCloudLiveTrackStats? get() = workoutInfo.stats

        override fun toString(): String {
            return "TRACKING"
        }

        /**
         * Compares the token this session started with against the manager's current one;
         * refreshLtToken sets it to null or another token when the user changes or live tracking
         * is disabled.
         */
        private fun ltTokenMatch(ltToken: String): Boolean {
            var match = false
            mutex.lock {
                match = this@KCloudLiveTrackManager.ltToken == ltToken
            }
            return match
        }

        override fun onEvent(eventType: EventType, eventData: Any?) {
            when (eventType) {
                EventType.state_entry -> {
                    logv(eventType)
                    KApp.get().notifySubscribers(KAppEventType.LIVE_TRACK, KCloudLiveTrackEventType.STARTED)
                    // Starts the ten-minute comms-down timer from session start rather than from
                    // when the stats were created.
                    workoutInfo.stats.sendOkUpTimeMs = KTimePeriod.upTimeMs()
                }

                EventType.poll -> {
                    pollCountSec += 1

                    if (pollCountSec % 3 == 0L) { // Every 3s
                        // A link change is only notified on this tick; sending resumes on the next
                        // one.
                        val event = workoutInfo.stats.onPoll(3)
                        if (event != null) {
                            logv(eventType, "notify $event")
                            KApp.get().notifySubscribers(KAppEventType.LIVE_TRACK, event)

                        } else if (KAppAdapter.get().getNetworkReachabilityStatus() != KNetworkReachabilityStatus.REACHABLE) {
                            // With no network the send logic is skipped, so the finalizing count
                            // pauses too.
                            workoutInfo.stats.noNetworkSec += 3
                            logv(eventType, "no network ${workoutInfo.stats}")

                        } else {
                            // One send at a time: while a send is pending, the tick only counts
                            // the wait.
                            if (isSendingSec >= 0) {
                                isSendingSec += 3
                                workoutInfo.stats.slowSendSec += 3
                                logv(eventType, "still sending deltas ${isSendingSec}sec")

                                // After 11 pending ticks (33 s) tracking restarts.
                                if (isSendingSec > 30) {
                                    restart(false, "timeout sending deltas")
                                }

                            } else if (!ltTokenMatch(ltToken)) {
                                // Checked only when no send is pending, so a token change restarts
                                // on the next idle tick.
                                restart(false, "ltToken mismatch (user changed or LT disabled)")

                            } else {
                                // Takes the current workout data, starting the file count from the
                                // last confirmed number.
                                val attemptVals = TrackingValues(
                                    confirmed.nextFileNum,
                                    getSelectedRoutedClId(workoutInfo.appToken),
                                    workoutInfo.state,
                                    workoutInfo.wt,
                                    workoutInfo.latDeg,
                                    workoutInfo.lonDeg
                                )

                                // An ended workout keeps sending so the completed state and the
                                // last deltas reach the cloud.
                                val finalizing =
                                    attemptVals.workoutState == KCruxBoltWorkoutState.NO_WORKOUT

                                if (finalizing) {
                                    // Only after the completed state has been confirmed does a new
                                    // qualifying workout cut finalizing short, handing over
                                    // through READY.
                                    if (confirmed.workoutState == KCruxBoltWorkoutState.NO_WORKOUT) {
                                        val nextWorkout = getNextWorkoutInfo()

                                        if (nextWorkout != null) {
                                            restart(true, "finalizing interrupted with a new workout ${workoutInfo.stats}")
                                            return
                                        }
                                    }

                                    // Starts from -1, so the counts are 2, 5, 8 and so on; it
                                    // passes 60 at 62, on the 21st finalizing tick.
                                    isFinalizingSec += 3

                                    logv(eventType, "finalizing ${isFinalizingSec}sec")

                                    if (isFinalizingSec > 60) {
                                        restart(
                                            true,
                                            "finalizing complete, workout ended ${workoutInfo.stats}"
                                        )
                                        return
                                    }
                                }

                                val fm = KFileManager.get()

                                // For example, workout 7 and file 12 give WO00007-00000012.fit
                                // under the base folder and app token.
                                val woNum: String =
                                    workoutInfo.workoutNum.toString().padStart(5, '0')

                                // Find the next fitDelta file to register
                                val fitDeltaFiles = mutableListOf<KFile>()

                                // Collects consecutive files from nextFileNum up to the first
                                // missing number; a gap stops the scan until that file appears.
                                while (true) {
                                    val elemFileNum: String =
                                        attemptVals.nextFileNum.toString().padStart(8, '0')

                                    val fitFile =
                                        fm.initFile("${elemntFitDeltaBaseFolder?.absolutePath}/${workoutInfo.appToken}/WO$woNum-$elemFileNum.fit")

                                    if (!fitFile.exists()) break

                                    fitDeltaFiles.add(fitFile)

                                    logv(eventType, "registering [${workoutInfo.appToken}] ${fitFile.name}")
                                    // Advances only the attempt copy; confirmed moves only when
                                    // the send succeeds, so a failed batch is collected again on
                                    // the next tick.
                                    attemptVals.nextFileNum += 1
                                }

                                // Data class equality, so any change in position, state, type,
                                // route or file count triggers a send.
                                if (attemptVals == confirmed) {
                                    workoutInfo.stats.idleSec += 3
                                    logv(eventType, "nothing to do ${workoutInfo.stats}")

                                } else {
                                    logv(eventType, "sending $attemptVals and ${fitDeltaFiles.size} fitDeltas")
                                    // Marks the send pending before launching it; the result is
                                    // handled in send_fit_deltas_complete.
                                    isSendingSec = 0
                                    coroutineScope.launch {
                                        trackingSendOnEvent(attemptVals, eventType, this@KCloudLiveTrackManager, fitDeltaFiles)
                                    }
                                }
                            }
                        }
                    }
                }

                EventType.send_fit_deltas_complete -> {
                    // Non-null values mean the send succeeded, and they are exactly the values
                    // that were sent.
                    val attemptVals = eventData as TrackingValues?
                    logve(eventType, attemptVals != null, "sendOk=${attemptVals != null}")

                    if (attemptVals != null) {
                        // Accepting the sent values moves nextFileNum past the files sent, so they
                        // are not sent again.
                        confirmed = attemptVals
                        workoutInfo.stats.sendOk += 1
                        workoutInfo.stats.sendOkUpTimeMs = KTimePeriod.upTimeMs()
                        logv(eventType, "confirmed=$confirmed")
                    } else {
                        workoutInfo.stats.sendFailed += 1
                    }

                    // Cleared on success and failure alike, so the next tick can send again.
                    isSendingSec = -1
                }

                EventType.state_exit -> {
                    logv(eventType)

                    KApp.get().notifySubscribers(KAppEventType.LIVE_TRACK, KCloudLiveTrackEventType.STOPPED)

                    // Sent only after at least one stats tick, since totalSec grows in steps of 3.
                    if (workoutInfo.stats.totalSec > 1) {
                        logv(eventType, "sending analytics")

                        KAnalyticsAdapter.get().trackEvent(
                            KAnalyticsAdapter.KAnalyticsEvent("KCloudLiveTrackManagerStats")
                                .putProperty("totalSec", workoutInfo.stats.totalSec)
                                .putPercent("idle", workoutInfo.stats.idlePerc)
                                .putPercent("slow", workoutInfo.stats.slowSendPerc)
                                .putPercent("offline", workoutInfo.stats.noNetworkPerc)
                                .putPercent("sendOk", workoutInfo.stats.sendOkPerc)
                                .putProperty("commsDownCount", workoutInfo.stats.commsDownCount))
                    } else {
                        logv(eventType, "skip analytics (session too short)")
                    }
                }

                EventType.create_lt_session_complete -> unexpected(eventType)
            }
        }
    }

    /**
     * state_entry and state_exit come only from setState and poll from onPoll; the two completion
     * events carry the coroutine results.
     */
    internal enum class EventType {
        state_entry,
        poll,
        state_exit,
        create_lt_session_complete,
        send_fit_deltas_complete
    }

    /**
     * Reads the feature flag under the manager lock.
     */
    private fun isFeatureEnabled(): Boolean {
        var enabled = false
        mutex.lock { enabled = KFeaturesAdapter.get().isLiveTrackDeltaTransferEnabled() }
        return enabled
    }

}
