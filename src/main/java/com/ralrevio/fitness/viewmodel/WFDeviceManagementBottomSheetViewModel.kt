/*
 * Backs a device-management bottom sheet by exposing Bluetooth state, workout-live state, paired
 * devices and two lists of workout-profile data sources (CDT and control) as state flows.
 * Listeners on config and sensor changes are started in onStart and stopped in onStop. Those
 * listeners, together with resume, profile-selection and pair/unpair callbacks, rebuild the
 * data-source lists and refresh the paired devices. onPoll refreshes the sources already published
 * and re-reads the Bluetooth and live flags. The prefer/deselect methods only delegate to
 * WFWorkoutProfileDataSourceManager; if that writes a preferred-sensor config type, the config
 * listener rebuilds the lists.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSource
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSourceManager
import com.ralrevio.fitness.viewmodel.data.WFPairedDevicesViewModelData
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdSessionManager

import java.util.ConcurrentModificationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFDeviceManagementBottomSheetViewModel(isInPlayr: Boolean) : WFWorkoutProfilesViewModel(isInPlayr) {
    companion object {
        private const val TAG = "WFDeviceManagementBottomSheetViewModel"
    }

    /**
     * Reacts only to the six preferred-sensor config types and ignores every other type. It
     * rebuilds with refreshCapabilities = true, so the CDT list is republished as well as the
     * control list.
     */
    private val mStdCfgManagerListener: StdCfgManager.Listener = object : StdCfgManager.Listener() {
        override fun onCfgChanged(
            appToken: String?,
            profileId: Int,
            cfgType: StdCfgType,
            intentTag: String?
        ) {
            when (cfgType) {
                StdCfgType.PREFERRED_SENSOR_ID_HEARTRATE,
                StdCfgType.PREFERRED_SENSOR_ID_SPEED,
                StdCfgType.PREFERRED_SENSOR_ID_CADENCE,
                StdCfgType.PREFERRED_SENSOR_ID_POWER,
                StdCfgType.PREFERRED_SENSOR_ID_BIKE_LIGHT,
                StdCfgType.PREFERRED_SENSOR_ID_TRAINER_CONTROL -> {
                    refreshWorkoutProfileDataSources(refreshCapabilities = true)
                }

                else -> {}
            }
        }
    }
    /**
     * Started and stopped together with the config listener, so sensor events between onStop and
     * the next onStart cause no refresh.
     */
    private val mStdSensorListener: StdSensor.Listener = object : StdSensor.Listener() {
        override fun onConnectionStateChanged(
            sensorId: Int,
            state: HardwareConnectorEnums.SensorConnectionState
        ) {
            // Every connection-state change refreshes the paired devices, whatever the sensor or
            // state.
            refreshDevicesAndSensors()

            // getSensor is called with a safe call on the result, so an unknown id yields null and
            // skips the rebuild below.
            val sensor = StdSensorManager.get().getSensor(sensorId)

            // Only a Headwind connection change rebuilds the sources, and without a capability
            // refresh, so the CDT flow keeps its previous list.
            if (sensor?.productType == ProductType.WAHOO_HEADWIND) {
                refreshWorkoutProfileDataSources(refreshCapabilities = false)
            }
        }

        override fun onCapabilityDetected(
            sensorId: Int,
            capabilityType: Capability.CapabilityType
        ) {
            // Only the first Trainer source in the published control list is checked. With no
            // trainer, or a capability from any other sensor, the detection is ignored.
            val trainerSource = _workoutProfileControlDataSources.value.filterIsInstance<WFWorkoutProfileDataSource.Trainer>().firstOrNull()

            if (trainerSource?.sensor?.sensorId == sensorId) {
                refreshWorkoutProfileDataSources(refreshCapabilities = false)
            }
        }
    }
    private val _isBluetoothEnabled: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    val isBluetoothEnabled: StateFlow<Boolean> = _isBluetoothEnabled.asStateFlow()
    private val _isWorkoutLive: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    val isWorkoutLive: StateFlow<Boolean> = _isWorkoutLive.asStateFlow()
    /**
     * Lifecycle and poll calls are forwarded to it from launched coroutines, so they run after the
     * calling method returns.
     */
    val pairedDevices: WFPairedDevicesViewModelData = WFPairedDevicesViewModelData()
    private val _workoutProfileCdtDataSources: MutableStateFlow<List<WFWorkoutProfileDataSource>> =
        MutableStateFlow(value = emptyList())
    val workoutProfileCdtDataSources: StateFlow<List<WFWorkoutProfileDataSource>> =
        _workoutProfileCdtDataSources.asStateFlow()
    private val _workoutProfileControlDataSources: MutableStateFlow<List<WFWorkoutProfileDataSource>> =
        MutableStateFlow(value = emptyList())
    val workoutProfileControlDataSources: StateFlow<List<WFWorkoutProfileDataSource>> =
        _workoutProfileControlDataSources.asStateFlow()

    override fun TAG(): String {
        return TAG
    }

    /**
     * The first build runs on Main rather than IO and uses refreshCapabilities = true, so both
     * source flows start filled instead of staying at their empty initial values.
     */
    init {
        checkPermissionState()

        refreshWorkoutProfileDataSources(Dispatchers.Main, true)
        refreshDevicesAndSensors(Dispatchers.Main)
    }

    /**
     * Refreshes the lists already published rather than rebuilding them. Rebuilds happen only on
     * listener events and lifecycle or profile callbacks.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)

        checkPermissionState()

        viewModelScope.launch {
            // A ConcurrentModificationException is caught and logged so that the live flag and the
            // paired-device poll below still run on that tick.
            try {
                _workoutProfileCdtDataSources.value.forEach { it.refresh() }
                _workoutProfileControlDataSources.value.forEach { it.refresh() }
            } catch (e: ConcurrentModificationException) {
                Log.e(TAG, e, "onPoll", "data sources updated during refresh")
                e.printStackTrace()
            }

            _isWorkoutLive.value = StdSessionManager.get().isLive

            pairedDevices.onPoll(pollCountSec, context)
        }
    }

    /**
     * The paired-device resume is launched, but the permission check and both refreshes are
     * requested straight after without waiting for it.
     */
    override fun onResume(context: Context) {
        super.onResume(context)

        viewModelScope.launch {
            pairedDevices.onResume(context)
        }

        checkPermissionState()

        refreshWorkoutProfileDataSources(refreshCapabilities = true)

        refreshDevicesAndSensors()
    }

    override fun onStart(context: Context) {
        super.onStart(context)

        mStdCfgManagerListener.start(context)
        mStdSensorListener.start(context)

        viewModelScope.launch {
            pairedDevices.onStart(context)
        }
    }

    override fun onStop(context: Context) {
        super.onStop(context)

        mStdCfgManagerListener.stop()
        mStdSensorListener.stop()

        viewModelScope.launch {
            pairedDevices.onStop(context)
        }
    }

    /**
     * A different selected profile can change which sensors feed each source, so both lists are
     * rebuilt with capabilities.
     */
    override fun onSelectedWorkoutProfileChanged() {
        super.onSelectedWorkoutProfileChanged()

        refreshWorkoutProfileDataSources(refreshCapabilities = true)

        refreshDevicesAndSensors()
    }

    /**
     * Pairing and unpairing both do a full rebuild plus a device refresh, the same as a profile
     * change.
     */
    override fun onStdSensorProfileManagerSensorPaired(profileId: Int, sensorId: Int) {
        super.onStdSensorProfileManagerSensorPaired(
            profileId,
            sensorId
        )

        refreshWorkoutProfileDataSources(refreshCapabilities = true)

        refreshDevicesAndSensors()
    }

    override fun onStdSensorProfileManagerSensorUnpaired(profileId: Int, sensorId: Int) {
        super.onStdSensorProfileManagerSensorUnpaired(
            profileId,
            sensorId
        )

        refreshWorkoutProfileDataSources(refreshCapabilities = true)

        refreshDevicesAndSensors()
    }

    /**
     * None of the prefer/deselect methods touch the state flows directly. The UI updates only
     * through a later config-change callback or refresh.
     */
    fun deselectPreferedSensorForCruxDataType(cruxDataType: CruxDataType) {
        WFWorkoutProfileDataSourceManager.get().deselectPreferredSensorForCruxDataType(
            cruxDataType = cruxDataType
        )
    }

    fun deselectPreferredBikeLightSensor() {
        WFWorkoutProfileDataSourceManager.get().deselectPreferredBikeLightSensor()
    }

    fun deselectPreferredTrainerControlSensor() {
        WFWorkoutProfileDataSourceManager.get().deselectPreferredTrainerControlSensor()
    }

    /**
     * allowUnset is passed through unchanged and defaults to false. The manager decides what it
     * does.
     */
    fun preferSensorForCruxDataType(cruxDataType: CruxDataType, sensor: StdSensor, allowUnset: Boolean = false) {
        WFWorkoutProfileDataSourceManager.get().setPreferredSensorForCruxDataType(
            sensor = sensor,
            cruxDataType = cruxDataType,
            allowUnset = allowUnset,
        )
    }

    fun preferBikeLightSensor(sensor: StdSensor, allowUnset: Boolean = false) {
        WFWorkoutProfileDataSourceManager.get().setPreferredBikeLightSensor(
            sensor = sensor,
            allowUnset = allowUnset,
        )
    }

    fun preferTrainerControlSensor(sensor: StdSensor, allowUnset: Boolean = false) {
        WFWorkoutProfileDataSourceManager.get().setPreferredTrainerControlSensor(
            sensor = sensor,
            allowUnset = allowUnset,
        )
    }

    /**
     * Despite its name, this only reads whether the default Bluetooth adapter is enabled and
     * publishes that to isBluetoothEnabled.
     */
    private fun checkPermissionState() {
        viewModelScope.launch {
            val bluetoothAdapter = BluetoothAdapterFactory.getDefaultAdapter()

            _isBluetoothEnabled.value = bluetoothAdapter.isEnabled(StdApp.getContext())
        }
    }

    /**
     * The dispatcher goes to pairedDevices.refresh. It defaults to IO, and only init passes Main.
     */
    private fun refreshDevicesAndSensors(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        Log.d(TAG, "refreshDevicesAndSensors")

        viewModelScope.launch {
            pairedDevices.refresh(dispatcher)
        }
    }

    /**
     * Builds both lists on the given dispatcher, then refreshes and publishes them back in
     * viewModelScope. For example, a trainer capability detection passes false, so the control
     * list is rebuilt and republished while the CDT flow keeps its last value.
     */
    private fun refreshWorkoutProfileDataSources(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        refreshCapabilities: Boolean
    ) {
        Log.d(
            TAG,
            "refreshWorkoutProfileDataSources",
            "refreshCapabilities=${refreshCapabilities}"
        )

        viewModelScope.launch {
            val cdtDataSources: List<WFWorkoutProfileDataSource>
            val controlDataSources: List<WFWorkoutProfileDataSource>

            // Both builds are in one block, so the control list is never published from a
            // different build pass than the CDT list computed here.
            withContext(dispatcher) {
                cdtDataSources =
                    WFWorkoutProfileDataSourceManager.get().buildCdtDataSourcesForCurrentWorkoutType(isInPlayr = isInPlayr)
                controlDataSources =
                    WFWorkoutProfileDataSourceManager.get().buildControlDataSourcesForCurrentWorkoutType(isInPlayr = isInPlayr)
            }

            // The CDT sources are only published when a capability refresh was requested
            if (refreshCapabilities) {
                // Each source is refreshed before publishing, so collectors first see refreshed
                // values.
                cdtDataSources.forEach { it.refresh() }

                // A copy of the built list is published. Because StateFlow compares by equality, a
                // list equal to the current one causes no new emission.
                _workoutProfileCdtDataSources.value = cdtDataSources.toMutableList()
            }

            // Unlike the CDT list, the control list is republished on every call, whatever
            // refreshCapabilities is.
            controlDataSources.forEach { it.refresh() }

            _workoutProfileControlDataSources.value = controlDataSources.toMutableList()
        }
    }
}
