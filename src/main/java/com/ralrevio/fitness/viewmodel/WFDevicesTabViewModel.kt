/*
 * Keeps the devices tab's paired-device list, Bluetooth-on flag and pull-to-refresh state current
 * for the screen. Sensor connection changes, pairing and unpairing events, workout-profile changes
 * and resume all lead to refreshDevices, which launches pairedDevices.refresh on viewModelScope.
 * The lifecycle callbacks first call the superclass and then forward to pairedDevices inside a
 * launched coroutine. The sensor listener is started in onStart and stopped in onStop, so
 * connection events reach this class only between those calls. Each state is exposed as a
 * read-only StateFlow backed by a private mutable one.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.viewmodel.data.WFPairedDevicesViewModelData
import com.ralrevio.support.cloud.StdCloudDevicesSyncManager
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WFDevicesTabViewModel : WFWorkoutProfilesViewModel(false) {

    companion object {
        private const val TAG = "WFDevicesTabViewModel"
    }

    /**
     * Only connection-state changes refresh the list; capability detections are received and
     * ignored.
     */
    private val mStdSensorListener = object : StdSensor.Listener() {
        override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            refreshDevices()
        }
        override fun onCapabilityDetected(sensorId: Int, capabilityType: Capability.CapabilityType) {}
    }

    private val _isBluetoothEnabled = MutableStateFlow(false)
    val isBluetoothEnabled = _isBluetoothEnabled.asStateFlow()

    val pairedDevices = WFPairedDevicesViewModelData()

    private val _isPullToRefreshing = MutableStateFlow(false)
    val isPullToRefreshing = _isPullToRefreshing.asStateFlow()

    /**
     * Evaluated once at construction with the app context, then re-checked by onPoll.
     */
    private val _isPullToRefreshEnabled = MutableStateFlow(checkPullToRefreshEnabled(StdApp.getContext()))
    val isPullToRefreshEnabled = _isPullToRefreshEnabled.asStateFlow()

    init {
        checkPermissionState()
        // The first load passes the Main dispatcher to refresh, while every later refresh uses the
        // IO default.
        refreshDevices(Dispatchers.Main) // First page load
    }

    override fun onResume(context: Context) {
        super.onResume(context)
        refreshDevices()
        checkPermissionState()
        viewModelScope.launch { pairedDevices.onResume(context) }
    }

    override fun TAG(): String = Companion.TAG

    override fun onStart(context: Context) {
        super.onStart(context)
        mStdSensorListener.start(context)
        viewModelScope.launch { pairedDevices.onStart(context) }
    }

    override fun onStop(context: Context) {
        super.onStop(context)
        mStdSensorListener.stop()
        viewModelScope.launch { pairedDevices.onStop(context) }
    }

    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)
        checkPermissionState()
        viewModelScope.launch {
            pairedDevices.onPoll(pollCountSec, context)
            // Runs after pairedDevices.onPoll returns, inside the same coroutine; for example, a
            // poll count of 60 re-checks and 61 does not.
            if (pollCountSec % 30 == 0L) _isPullToRefreshEnabled.value = checkPullToRefreshEnabled(context)
        }
    }

    override fun onSelectedWorkoutProfileChanged() {
        super.onSelectedWorkoutProfileChanged()
        refreshDevices()
    }

    override fun onStdSensorFinderQueryPaired(queryId: String, intentTag: String?) {
        super.onStdSensorFinderQueryPaired(queryId, intentTag)
        refreshDevices()
    }

    override fun onStdSensorFinderQueryUnpaired(queryId: String, intentTag: String?) {
        super.onStdSensorFinderQueryUnpaired(queryId, intentTag)
        refreshDevices()
    }

    override fun onStdSensorProfileManagerSensorPaired(profileId: Int, sensorId: Int) {
        super.onStdSensorProfileManagerSensorPaired(profileId, sensorId)
        // Only pairing changes for DEFAULT_PROFILE refresh the list; changes to any other profile
        // id are ignored here.
        if (profileId == StdSensorProfileManager.DEFAULT_PROFILE) refreshDevices()
    }

    override fun onStdSensorProfileManagerSensorUnpaired(profileId: Int, sensorId: Int) {
        super.onStdSensorProfileManagerSensorUnpaired(profileId, sensorId)
        if (profileId == StdSensorProfileManager.DEFAULT_PROFILE) refreshDevices()
    }


    /**
     * The flag is set and cleared on Main while the work runs on IO. The steps run in order: reset
     * the left-at-home duration, request a cloud device sync with zero delay, wait 3 s, ask each
     * default paired sensor to check its recommended firmware, wait 1 s, clear the flag, so one
     * call takes at least 4 s.
     */
    suspend fun onPullToRefresh() = withContext(Dispatchers.IO) {
        withContext(Dispatchers.Main) { _isPullToRefreshing.value = true }

        val stdSensorManager = StdSensorManager.get()
        stdSensorManager.resetLeftAtHomeDuration()

        StdCloudDevicesSyncManager.get().syncSoon(true, "$TAG-onPullToRefresh", 0)

        delay(3000)
        val defaultQuery = WFApplication.defaultPairedSensorQuery(true)

        // A sensor without a firmware-version processor is logged and the loop continues with the
        // next sensor.
        stdSensorManager.getSensors(defaultQuery).forEach { stdSensor ->
            val stdFwvProcessor = stdSensor.getProcessor(StdFirmwareVersionProcessor::class.java)

            if (stdFwvProcessor != null) {
                stdFwvProcessor.checkFetchRecommendedVersion()
            } else  {
                Log.w(TAG, "onPullToRefresh: No StdFirmwareVersionProcessor for sensor [${stdSensor.sensorId}] ${stdSensor.sensorName}")
            }
        }

        delay(1000)

        withContext(Dispatchers.Main) { _isPullToRefreshing.value = false }
    }

    // PRIVATE

    private fun checkPermissionState() {
        // The adapter is read inside a launched coroutine, so the flag is updated after this
        // method returns, not during it.
        viewModelScope.launch {
            _isBluetoothEnabled.value = BluetoothAdapterFactory.getDefaultAdapter().isEnabled(StdApp.getContext())
        }
    }

    /**
     * Returns true if any one holds: a debug build, an alpha-plus app profile, or the named config
     * file on storage.
     */
    private fun checkPullToRefreshEnabled(context: Context): Boolean {
        val appProfile = StdCfgApp.getAppProfile(null)
        return AppEnv.isDebug(context) || CruxAppProfileType.isAlphaPlus(appProfile) ||
                StdFileManager.isSdCfgFileExists("cfg_DevicesTabPullToRefresh")
    }

    /**
     * Each call launches its own coroutine, so events in quick succession can start overlapping
     * refreshes; the dispatcher goes to refresh and does not choose where the launch itself runs.
     */
    private fun refreshDevices(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            pairedDevices.refresh(dispatcher)
        }
    }

}
