/*
 * Drives the main screen's sensor-discovery prompt and workout-recovery and sync popups, and
 * publishes their state as StateFlows for the UI to collect. Each onPoll call advances an internal
 * counter. Once the delay has passed, refreshDevices collects one newly discovered sensor per
 * not-yet-marked sensor type, preselects new ones and may raise the discovered-devices modal,
 * which is capped by a prompt count kept in Prefs. Two listeners, started in onStart and stopped
 * in onStop, turn cloud-sync callbacks into the popup lambdas and session events into recovery
 * status. Sensor-type marks, the prompt count and the new-user flag persist in Prefs named by TAG,
 * while the companion flag is shared by every instance.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_FirstLaunch
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_LaunchApp
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.utils.WFSensorComparator
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The delay and search-duration values are counted in onPoll calls, since internalPollCountSec
 * grows by one per call. The four lambdas are invoked from the cloud-sync listener and default to
 * no-ops.
 */
class WFMainActivityViewModel(
    context: Context,
    private val searchingDurationSec: Int = 120,
    private val maxNumberOfDiscoveredDevices: Int = 6,
    private val maxTimesDiscoveredDevicesPrompt: Int = 8,
    private val discoveredDevicesModalPromptDelayS: Int = 10,
    private val discoveredDevicesModalThreshold: Int = 8,
    showPopupWorkoutSyncStarted: () -> Unit = {},
    showPopupViewWorkout: (summaryClId: Int) -> Unit = {},
    showPopupPushWorkoutError: () -> Unit = {},
    showPopupPushWorkoutDuplicate: () -> Unit = {}
) : WFPermissionsViewModel(context) {

    private val _discoveredDevices = MutableStateFlow<List<StdSensor>>(emptyList())
    val discoveredDevices: StateFlow<List<StdSensor>> = _discoveredDevices.asStateFlow()

    // Holds a mutable list that selectSensor and deselectSensor edit in place, and that
    // pairToSelectedSensors clears after pairing.
    private val _selectedDiscoveredDevices = MutableStateFlow<MutableList<StdSensor>>(mutableListOf())
    val selectedDiscoveredDevices: StateFlow<List<StdSensor>> =
        _selectedDiscoveredDevices.asStateFlow()

    private val _showDiscoveredDevicesModal = MutableStateFlow(false)
    val showDiscoveredDevicesModal: StateFlow<Boolean> = _showDiscoveredDevicesModal.asStateFlow()

    private val _showWorkoutRecoveryModal = MutableStateFlow(false)
    val showWorkoutRecoveryModal: StateFlow<Boolean> = _showWorkoutRecoveryModal.asStateFlow()

    private val _workoutRecoveryStatus = MutableStateFlow(WFWorkoutRecoveryStatus.IN_PROGRESS)
    val workoutRecoveryStatus: StateFlow<WFWorkoutRecoveryStatus> =
        _workoutRecoveryStatus.asStateFlow()

    private val _sensorForSingleSensorPairedDialog: MutableStateFlow<StdSensor?> =
        MutableStateFlow(null)
    val sensorForSingleSensorPairedDialog = _sensorForSingleSensorPairedDialog.asStateFlow()

    // The same object is passed to every startDiscovery and stopDiscovery call here, so each stop
    // matches the start made by this view model.
    private val wakeLock = object : StdDiscoveryWakeLock {
        override fun toString(): String {
            return TAG
        }

        override fun getMaxAgeMs(): Long? {
            return null
        }
    }

    // Set by restartSearch, and consumed by the next onPoll, which zeroes the counter.
    private var resetPollerOnNextPoll = false
    // Set once the search duration elapses, which stops further refreshes. Only restartSearch
    // clears it; a counter reset does not.
    private var isTimeExpired = false
    // Presence of this config file turns off the whole polling branch of onPoll. It is read again
    // on each resume.
    private var isDisableCfgPresent = StdFileManager.isSdCfgFileExists("cfg_DisableDiscoveredDevicesModal")

    private var internalPollCountSec: Long = 0

    private val prefs = Prefs(context, TAG)

    private val stdWorkoutSyncManagerListener = object : StdCloudWorkoutSyncManager.Listener() {
        override fun onSyncStarted(containsWorkoutFromThisApp: Boolean, reason: String) {
            Log.v(TAG, "<< StdCloudWorkoutSyncManager onSyncStarted containsWorkoutFromThisApp=$containsWorkoutFromThisApp [$reason]")

            // Sync starts that do not involve a workout from this app never show a popup.
            if (!containsWorkoutFromThisApp) {
                return
            }

            when (reason) {
                "onAllStarted", "onPubSubWorkoutSummaryChanged", "onPubSubWorkoutFileUploaded" -> {
                    // No popup for these sync reasons
                }

                else -> {
                    showPopupWorkoutSyncStarted()
                }
            }
        }

        override fun onPull(
            stdWorkoutId: StdWorkoutId,
            summaryClId: Int,
            recentlyChangedInCloud: Boolean,
            summaryClIdLearned: Boolean
        ) {
            Log.v(TAG, "<< StdCloudWorkoutSyncManager onPull ${stdWorkoutId} summaryClId=${summaryClId} recentlyChangedInCloud=${recentlyChangedInCloud}")

            // Workouts whose app token passes isElemnt are ignored. Others show the view popup
            // only when recently changed in the cloud.
            if (CruxWahooAppTypeUtils.isElemnt(stdWorkoutId.appToken)) {
                return
            }

            if (recentlyChangedInCloud) {
                showPopupViewWorkout(summaryClId)
            }
        }

        override fun onPushWorkoutDuplicate() {
            Log.v(TAG, "<< StdCloudWorkoutSyncManager onPushWorkoutDuplicate")
            showPopupPushWorkoutDuplicate()
        }

        override fun onPushWorkoutError() {
            Log.v(TAG, "<< StdCloudWorkoutSyncManager onPushWorkoutError")
            showPopupPushWorkoutError()
        }
    }

    private val stdSessionManagerListener = object : StdSessionManager.Listener() {
        override fun onWorkoutStateChanged(
            prevWorkoutState: Int,
            workoutState: Int,
            workoutStateEventType: Int
        ) {
            // Event types other than 5 and 10 leave the recovery status unchanged.
            when (workoutStateEventType) {
                // Recovery failed
                5 ->
                    _workoutRecoveryStatus.value = WFWorkoutRecoveryStatus.FAILED

                // Recovery completed
                10 ->
                    _workoutRecoveryStatus.value = WFWorkoutRecoveryStatus.COMPLETED
            }
        }

        override fun onRecoveryStarted() {
            viewModelScope.launch {
                // Resetting the status only when the modal is hidden keeps an open modal from
                // being switched back to IN_PROGRESS.
                if (!_showWorkoutRecoveryModal.value) {
                    _workoutRecoveryStatus.value = WFWorkoutRecoveryStatus.IN_PROGRESS
                    showWorkoutRecoveryModal()
                }
            }
        }
    }

    init {
        // With no current cloud id, isNewUser returns true and setNewUserComplete writes nothing,
        // so FirstLaunch is tracked again on each construction.
        if (isNewUser()) {
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_FirstLaunch())
            setNewUserComplete()
        } else {
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_LaunchApp())
        }
    }

    override fun TAG(): String {
        return TAG
    }

    override fun onResume(context: Context) {
        super.onResume(context)

        // Reread so that adding or removing the file while the app was in the background takes
        // effect at once.
        isDisableCfgPresent = StdFileManager.isSdCfgFileExists("cfg_DisableDiscoveredDevicesModal")

        viewModelScope.launch {
            val stdSessionManager = StdSessionManager.get()

            // Recovery takes precedence over the live check; both branches show the modal only if
            // it is not already visible.
            if (stdSessionManager.isRecovering) {
                if (!_showWorkoutRecoveryModal.value) {
                    _workoutRecoveryStatus.value = WFWorkoutRecoveryStatus.IN_PROGRESS
                    showWorkoutRecoveryModal()
                }
            } else if (stdSessionManager.isLive) {
                if (!_showWorkoutRecoveryModal.value) {
                    // A live workout that is not recovering is paused and reported as recovered.
                    stdSessionManager.pauseWorkout()
                    _workoutRecoveryStatus.value = WFWorkoutRecoveryStatus.COMPLETED
                    showWorkoutRecoveryModal()
                }
            }
        }
    }

    override fun onStart(context: Context) {
        super.onStart(context)

        stdWorkoutSyncManagerListener.start(context)
        stdSessionManagerListener.start(context)
    }

    override fun onStop(context: Context) {
        super.onStop(context)

        StdDiscoveryManager.get().stopDiscovery(wakeLock)

        stdWorkoutSyncManagerListener.stop()
        stdSessionManagerListener.stop()
    }

    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)
        // Once the persisted prompt count reaches maxTimesDiscoveredDevicesPrompt (8 by default),
        // polling does nothing further.
        if (!isDisableCfgPresent && getDiscoveredDevicesModalPromptNumber() < maxTimesDiscoveredDevicesPrompt) {
            internalPollCountSec++

            if (resetPollerOnNextPoll || !hasAllRequiredPermissions()) {
                resetPollerOnNextPoll = false
                internalPollCountSec = 0
            } else {
                // With defaults, refreshes run on polls 11 through 119; at 120 discovery stops and
                // isTimeExpired blocks later refreshes. The counter keeps growing, so
                // stopDiscovery is also called again at 240, 360 and so on.
                if (!isTimeExpired && internalPollCountSec > discoveredDevicesModalPromptDelayS) {
                    refreshDevices()
                }

                if (internalPollCountSec % searchingDurationSec == 0L) {
                    StdDiscoveryManager.get().stopDiscovery(wakeLock)
                    isTimeExpired = true
                }
            }
        }
    }

    fun deselectSensor(sensor: StdSensor) {
        viewModelScope.launch {
            // Matching is by sensorId, so an equal sensor from another object is still removed.
            _selectedDiscoveredDevices.value.removeAll { it.sensorId == sensor.sensorId }
        }
    }

    fun dismissDiscoveredDevicesModal() {
        viewModelScope.launch {
            // Keeps refreshDevices from showing the modal again until restartSearch clears the
            // flag.
            hasShownSensorCategoryDetectionThisSession = true

            // Marking each shown sensor's type in Prefs excludes that type from later refreshes,
            // including on later launches.
            _discoveredDevices.value.forEach {
                setHasDiscoveredSensorsForSensorType(it.sensorType, true)
            }

            _showDiscoveredDevicesModal.value = false
        }
    }

    fun dismissSensorForSingleSensorPairedDialog() {
        viewModelScope.launch {
            _sensorForSingleSensorPairedDialog.value = null
        }
    }

    fun dismissWorkoutRecoveryModal() {
        viewModelScope.launch {
            _showWorkoutRecoveryModal.value = false
        }
    }

    fun isNewUser(): Boolean {
        val cloudId = CloudId.getCurrent()

        return if (cloudId != null) {
            // The key is per user id and defaults to true, so a user with no stored value counts
            // as new.
            prefs.getBoolean("$PREFS_KEY_NEW_USER${cloudId.userClIdInt}", true)
        } else {
            true
        }
    }

    fun isSensorSelected(sensor: StdSensor): Boolean {
        return _selectedDiscoveredDevices.value.any { it.sensorId == sensor.sensorId }
    }

    fun pairToSelectedSensors() {
        // Each selected sensor is paired with the default profile. The completion handler below
        // runs after the loop, or if the job is cancelled.
        viewModelScope.launch {
            _selectedDiscoveredDevices.value.forEach {
                StdSensorProfileManager.get().pair(it, StdSensorProfileManager.DEFAULT_PROFILE, TAG)
            }
        }.invokeOnCompletion {
            // Check if one sensor is selected, then display single sensor paired dialog.
            if (_selectedDiscoveredDevices.value.size == 1) {
                // The single sensor is read before the list is cleared, then published in a
                // separate launch to open the single-sensor dialog.
                _selectedDiscoveredDevices.value.firstOrNull()?.let { sensor ->
                    viewModelScope.launch {
                        _sensorForSingleSensorPairedDialog.value = sensor
                    }
                }
            }

            // The list is cleared in place, so the next selection starts empty.
            _selectedDiscoveredDevices.value.clear()
        }
    }

    // Allows the modal to show again, zeroes the counter on the next poll and reenables refreshes.
    // Discovery starts only if it is not already running.
    fun restartSearch() {
        hasShownSensorCategoryDetectionThisSession = false
        resetPollerOnNextPoll = true
        isTimeExpired = false
        val stdDiscoveryManager = StdDiscoveryManager.get()
        if (!stdDiscoveryManager.isDiscovering) {
            stdDiscoveryManager.startDiscovery(wakeLock)
        }
    }

    fun selectSensor(sensor: StdSensor) {
        viewModelScope.launch {
            // Skipping sensors that are already selected keeps the list free of duplicate
            // sensorIds.
            if (!isSensorSelected(sensor)) {
                _selectedDiscoveredDevices.value.add(sensor)
            }
        }
    }

    fun setNewUserComplete() {
        // Without a cloud id, nothing is stored.
        val cloudId = CloudId.getCurrent() ?: return
        prefs.putBoolean("$PREFS_KEY_NEW_USER${cloudId.userClIdInt}", false)
    }

    fun showWorkoutRecoveryModal() {
        viewModelScope.launch {
            _showWorkoutRecoveryModal.value = true
        }
    }

    private fun getDiscoveredDevicesModalPromptNumber(): Int {
        return prefs.getInt(PREFS_KEY_DISCOVERED_DEVICES_PROMPT_NUMBER, 0)
    }

    private fun hasDiscoveredSensorsForSensorType(sensorType: SensorType): Boolean {
        return prefs.getBoolean("$PREFS_KEY_SENSOR_TYPE${sensorType.code}", false)
    }

    private fun refreshDevices() {
        viewModelScope.launch {
            val sensorManager = StdDiscoveryManager.get()

            if (!sensorManager.isDiscovering) {
                sensorManager.startDiscovery(wakeLock)
            }

            var canShowModalByThreshold = true

            // Each sensor type not yet marked in Prefs contributes at most the first matching
            // sensor. The filter allows only newly discovered sensors of that type and excludes
            // the two denied product types.
            val discoveredDevicesBySensorType = withContext(Dispatchers.IO) {
                val deviceList = mutableListOf<StdSensor>()

                val stdSensorManager = StdSensorManager.get()

                for (sensorType in SensorType.values()) {
                    if (!hasDiscoveredSensorsForSensorType(sensorType)) {
                        val stdSensor = stdSensorManager.getSensors(
                            WFApplication.defaultSensorDiscoveryFilter(true)
                                .onlyNewlyDiscovered()
                                .allow(sensorType)
                                .deny(
                                    ProductType.WAHOO_POWER_PEDALS_RIGHT,
                                    ProductType.WAHOO_KICKR_CLIMB
                                )
                        ).firstOrNull()

                        if (stdSensor != null && !deviceList.contains(stdSensor)) {
                            deviceList.add(stdSensor)
                        }
                    }
                }

                // With the default threshold of 8, finding 9 or more sensors suppresses the modal,
                // though the list is still published.
                if (deviceList.size > discoveredDevicesModalThreshold) {
                    canShowModalByThreshold = false
                }

                // take runs before sorting, so with a limit of 6 the first six in SensorType order
                // are kept and only those are ordered by WFSensorComparator.
                deviceList.asSequence()
                    .take(maxNumberOfDiscoveredDevices)
                    .sortedWith(WFSensorComparator())
                    .toList()
            }

            // Only sensors absent from the previously published list are preselected, so a sensor
            // the user deselected stays deselected across refreshes.
            discoveredDevicesBySensorType.forEach { sensor ->
                val isSensorInDiscoveredDevices = _discoveredDevices.value.any { discoveredDevice ->
                    discoveredDevice.sensorId == sensor.sensorId
                }

                if (!isSensorInDiscoveredDevices) {
                    selectSensor(sensor)
                }

            }

            _discoveredDevices.value = discoveredDevicesBySensorType.toMutableList()

            if (!hasShownSensorCategoryDetectionThisSession && _discoveredDevices.value.isNotEmpty() && canShowModalByThreshold) {
                // The persisted prompt count increases only when the modal goes from hidden to
                // shown, not on every refresh while it stays open.
                if (!_showDiscoveredDevicesModal.value) {
                    setDiscoveredDevicesModalPromptNumber(getDiscoveredDevicesModalPromptNumber() + 1)
                }
                _showDiscoveredDevicesModal.value = true
            }
        }
    }

    private fun setDiscoveredDevicesModalPromptNumber(number: Int) {
        prefs.putInt(PREFS_KEY_DISCOVERED_DEVICES_PROMPT_NUMBER, number)
    }

    private fun setHasDiscoveredSensorsForSensorType(
        sensorType: SensorType,
        hasDiscovered: Boolean
    ) {
        // The key is the prefix plus the sensor type's code, e.g. "sensorType-" followed by that
        // code.
        prefs.putBoolean("$PREFS_KEY_SENSOR_TYPE${sensorType.code}", hasDiscovered)
    }

    companion object {
        /**
         * Also serves as the Prefs name and as the tag passed to pair.
         */
        private const val TAG = "WFMainActivityViewModel"
        private const val PREFS_KEY_DISCOVERED_DEVICES_PROMPT_NUMBER =
            "discoveredDevicesPromptNumber"
        private const val PREFS_KEY_SENSOR_TYPE = "sensorType-"
        private const val PREFS_KEY_NEW_USER = "lobbyNewUser-"

        // Set when the discovered devices modal is dismissed, cleared by restartSearch().
        var hasShownSensorCategoryDetectionThisSession = false

        /**
         * Published through workoutRecoveryStatus. IN_PROGRESS is both the initial value and the
         * value set when recovery starts or is found running on resume.
         */
        enum class WFWorkoutRecoveryStatus {
            IN_PROGRESS,
            COMPLETED,
            FAILED
        }
    }
}
