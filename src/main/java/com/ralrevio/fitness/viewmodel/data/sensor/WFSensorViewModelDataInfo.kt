/*
 * Holds a sensor's details as read-only StateFlows for display, each seeded at construction from
 * the sensor, the sensor config store, the profile manager and the sensor's processors. refresh
 * reads every value again inside withContext on the given dispatcher, keeps the results in locals
 * and publishes them to the flows once back in the caller's context. setDisplayName and
 * setTnpConnectionRefused write through to config or the sensor; setDisplayName also updates its
 * flow at once. Firmware values come from the firmware version processor, fall back to device
 * info, and for left power pedals can also reflect the right pedal.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType
import com.ralrevio.connector.capabilities.DeviceInfo.Type.FIRMWARE_REVISION
import com.ralrevio.connector.capabilities.DeviceInfo.Type.HARDWARE_REVISION
import com.ralrevio.connector.capabilities.DeviceInfo.Type.SERIAL_NUMBER
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdWahooSensorDiagnosticProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper.isKickr22
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper.isKickrBike22
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataInfo(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    private val _antId = MutableStateFlow(sensor.antId)
    val antId = _antId.asStateFlow()
    /**
     * The same cloud id is read again in checkIsRemoteDiagnosticsEnabled, which only enables
     * diagnostics when the id is zero or more.
     */
    private val _cloudRegistrationId =
        MutableStateFlow(StdCfgSensor.getCloudDeviceId(null, sensor.sensorId))
    val cloudRegistrationId = _cloudRegistrationId.asStateFlow()
    private val _connectionState = MutableStateFlow(sensor.connectionState)
    val connectionState = _connectionState.asStateFlow()
    private val _displayName = MutableStateFlow(sensor.displayName)
    val displayName = _displayName.asStateFlow()
    /**
     * Calling helpers from property initialisers works because each helper reads only the
     * inherited sensor, which the superclass sets first, and never a field of this class.
     */
    private val _firmwareVersion = MutableStateFlow(resolveFirmwareVersion())
    val firmwareVersion = _firmwareVersion.asStateFlow()
    private val _hardwareVersion =
        MutableStateFlow(sensor.getDeviceInfo(HARDWARE_REVISION) ?: "")
    val hardwareVersion = _hardwareVersion.asStateFlow()
    private val _healthCheckState =
        MutableStateFlow(sensor.getHealthCheckState(true))
    val healthCheckState = _healthCheckState.asStateFlow()
    private val _isFirmwareUpgradeRequired = MutableStateFlow(checkIsFirmwareUpgradeRequired())
    val isFirmwareUpgradeRequired = _isFirmwareUpgradeRequired.asStateFlow()
    private val _isMultiSensor =
        MutableStateFlow(sensor.getRemoteOnlySensors(true).isNotEmpty())
    val isMultiSensor = _isMultiSensor.asStateFlow()
    private val _isPaired =
        MutableStateFlow(StdSensorProfileManager.get().isPairedToAny(sensor.sensorId))
    val isPaired = _isPaired.asStateFlow()
    private val _isRemoteDiagnosticsEnabled =
        MutableStateFlow(checkIsRemoteDiagnosticsEnabled())
    val isRemoteDiagnosticsEnabled = _isRemoteDiagnosticsEnabled.asStateFlow()
    private val _hasTnpConnection = MutableStateFlow(checkHasTnpConnection())
    val hasTnpConnection = _hasTnpConnection.asStateFlow()
    /**
     * Unlike hasTnpConnection, this looks only at the preferred connection parameters.
     */
    private val _isTnpConnection =
        MutableStateFlow(sensor.preferredConnectionParams.networkType.isTnp)
    val isTnpConnection = _isTnpConnection.asStateFlow()
    private val _recommendedFirmwareVersion = MutableStateFlow(resolveRecommendedFirmwareVersion())
    val recommendedFirmwareVersion = _recommendedFirmwareVersion.asStateFlow()
    private val _recommendedFirmwareVersionReleaseNotes = MutableStateFlow(getFirmwareReleaseNotes())
    val recommendedFirmwareVersionReleaseNotes = _recommendedFirmwareVersionReleaseNotes.asStateFlow()
    private val _rssi = MutableStateFlow(sensor.rssi)
    val rssi = _rssi.asStateFlow()
    private val _serialNumber =
        MutableStateFlow(sensor.getDeviceInfo(SERIAL_NUMBER) ?: "")
    val serialNumber = _serialNumber.asStateFlow()
    private val _isFactoryFirmware = MutableStateFlow(checkIsFactoryFirmware())
    val isFactoryFirmware = _isFactoryFirmware.asStateFlow()
    /**
     * setTnpConnectionRefused sets this to true. Only refresh clears it, and only once the sensor
     * reports a connected state.
     */
    private val _didChangePreferredSensorConnection = MutableStateFlow(false)
    val didChangePreferredSensorConnection = _didChangePreferredSensorConnection.asStateFlow()

    /**
     * Each flow is assigned separately, so a collector may briefly see new values next to old ones
     * until the last assignment runs.
     */
    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        var antId = 0
        var cloudRegistrationId = 0
        // Declared lateinit because there is no neutral SensorConnectionState default; the
        // withContext block always assigns it before it is read below.
        lateinit var connectionState: SensorConnectionState
        var displayName = ""
        var serialNumber = ""
        var hardwareRevision = ""
        var healthCheckState = 0
        var isMultiSensor = false
        var isPaired = false
        var hasTnpConnection = false
        var isTnpConnection = false
        var rssi = 0
        var firmwareVersion = ""
        var recommendedFirmwareVersion: String? = null
        var isFirmwareUpgradeRequired = false
        var isFactoryFirmware = false
        var isRemoteDiagnosticsEnabled = false
        var recommendedFirmwareVersionReleaseNotes: String? = null
        withContext(dispatcher) {
            antId = sensor.antId
            cloudRegistrationId = StdCfgSensor.getCloudDeviceId(null, sensor.sensorId)
            connectionState = sensor.connectionState
            displayName = sensor.displayName
            serialNumber = sensor.getDeviceInfo(SERIAL_NUMBER) ?: ""
            hardwareRevision = sensor.getDeviceInfo(HARDWARE_REVISION) ?: ""
            healthCheckState = sensor.getHealthCheckState(true)
            isMultiSensor = sensor.getRemoteOnlySensors(true).isNotEmpty()
            isPaired = StdSensorProfileManager.get().isPairedToAny(sensor.sensorId)
            hasTnpConnection = checkHasTnpConnection()
            isTnpConnection = sensor.preferredConnectionParams.networkType.isTnp
            rssi = sensor.rssi
            firmwareVersion = resolveFirmwareVersion()
            recommendedFirmwareVersion = resolveRecommendedFirmwareVersion()
            isFirmwareUpgradeRequired = checkIsFirmwareUpgradeRequired()
            isFactoryFirmware = checkIsFactoryFirmware()
            isRemoteDiagnosticsEnabled = checkIsRemoteDiagnosticsEnabled()
            recommendedFirmwareVersionReleaseNotes = getFirmwareReleaseNotes()
            Unit
        }
        _antId.value = antId
        _cloudRegistrationId.value = cloudRegistrationId
        _connectionState.value = connectionState
        _displayName.value = displayName
        _firmwareVersion.value = firmwareVersion
        _hardwareVersion.value = hardwareRevision
        _healthCheckState.value = healthCheckState
        _isMultiSensor.value = isMultiSensor
        _isPaired.value = isPaired
        _isRemoteDiagnosticsEnabled.value = isRemoteDiagnosticsEnabled
        _hasTnpConnection.value = hasTnpConnection
        _isTnpConnection.value = isTnpConnection
        _rssi.value = rssi
        _serialNumber.value = serialNumber
        _isFirmwareUpgradeRequired.value = isFirmwareUpgradeRequired
        _recommendedFirmwareVersion.value = recommendedFirmwareVersion
        _recommendedFirmwareVersionReleaseNotes.value = recommendedFirmwareVersionReleaseNotes
        _isFactoryFirmware.value = isFactoryFirmware
        // A pending change of preferred connection stays flagged across refreshes while the sensor
        // reconnects, and is cleared on the first refresh that sees it connected.
        if (_didChangePreferredSensorConnection.value && connectionState.isConnected) {
            _didChangePreferredSensorConnection.value = false
        }
    }

    fun setDisplayName(name: String) {
        // Persists the name before updating the flow. A later refresh reads sensor.displayName,
        // which may or may not reflect this stored value.
        StdCfgSensor.setDisplayName(null, sensor.sensorId, name)
        _displayName.value = name
    }

    fun setTnpConnectionRefused(tnpConnectionRefused: Boolean) {
        // The flag is raised before the sensor call, so a refresh running during the switch still
        // sees it.
        _didChangePreferredSensorConnection.value = true
        sensor.setTnpConnectionRefused(tnpConnectionRefused)
    }

    private fun checkHasTnpConnection(): Boolean {
        // The return inside apply leaves the whole method. The result is true if any connection
        // parameter set of the sensor uses TNP, not only the preferred one.
        sensor.connectionParamsSet.apply {
            return this.connectionParams.toList().any { it.networkType == NetworkType.TNP }
        }
    }

    private fun checkIsFirmwareUpgradeRequired(): Boolean {
        val firmwareVersionProcessor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        // Starts as false unless the sensor is connected and has a firmware processor that reports
        // an upgrade.
        var firmwareUpgradeRequired =
            sensor.isConnected && firmwareVersionProcessor != null && firmwareVersionProcessor.isFirmwareUpgradeRequired
        // For left power pedals, the state of the right pedal is taken into account too
        if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val rightSensor = sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
            // With no right pedal known, the left pedal never reports an upgrade, even if its own
            // processor wants one.
            if (rightSensor == null) {
                return false
            } else if (rightSensor.isPaired) {
                // A paired right pedal that is not connected also forces false, whatever the left
                // pedal's state.
                if (!rightSensor.connectionState.isConnected) {
                    return false
                } else if (!firmwareUpgradeRequired && rightSensor.isFirmwareUpgradeRequired) {
                    firmwareUpgradeRequired = true
                }
            }
        }
        return firmwareUpgradeRequired
    }

    // Only the listed versions on KICKR 22 / KICKR BIKE 22 hardware count as factory firmware
    private fun checkIsFactoryFirmware(): Boolean {
        // A missing firmware revision gives false for both models. The value comes from
        // sensor.getDeviceInfo, not from resolveFirmwareVersion.
        val currentFirmwareVersionStr = sensor.getDeviceInfo(FIRMWARE_REVISION)
        return when {
            currentFirmwareVersionStr != null && sensor.productType == ProductType.WAHOO_KICKR && isKickr22(
                sensor
            ) -> {
                currentFirmwareVersionStr == "5.0.0"
                    || currentFirmwareVersionStr == "5.0.1"
                    || currentFirmwareVersionStr == "5.0.4"
            }

            currentFirmwareVersionStr != null && sensor.productType == ProductType.WAHOO_KICKR_BIKE && isKickrBike22(
                sensor
            ) -> {
                currentFirmwareVersionStr == "2.0.0"
            }

            else -> false
        }
    }

    private fun checkIsRemoteDiagnosticsEnabled(): Boolean {
        // All three conditions must hold: connected, cloud id zero or more, and at least one
        // enabled CLM type. Only then is the diagnostic processor asked, and a missing processor
        // gives false.
        val cloudDeviceId = StdCfgSensor.getCloudDeviceId(null, sensor.sensorId)
        val enabledClmTypes = StdCfgSensor.getEnabledClmTypes(null, sensor.sensorId)
        if (sensor.isConnected && cloudDeviceId >= 0 && enabledClmTypes.isNotEmpty()) {
            return sensor.getProcessor(StdWahooSensorDiagnosticProcessor::class.java)?.isClmEnabled
                ?: false
        }
        return false
    }

    private fun getFirmwareReleaseNotes(): String? =
        sensor.getProcessor(StdFirmwareVersionProcessor::class.java)?.recommendedVersion?.comment

    private fun resolveFirmwareVersion(): String {
        // Prefers the firmware processor's current version name and uses the device info
        // processor's firmware revision only when the first is null or empty. If neither gives a
        // value, the result is an empty string.
        var versionName = ""
        val firmwareVersionProcessor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        if (firmwareVersionProcessor != null) {
            val currentFirmwareVersionName = firmwareVersionProcessor.getCurrentVersionName()
            if (!currentFirmwareVersionName.isNullOrEmpty()) {
                versionName = currentFirmwareVersionName
            }
        }
        if (versionName.isEmpty()) {
            val deviceInfoProcessor = sensor.getProcessor(StdDeviceInfoProcessor::class.java)
            if (deviceInfoProcessor != null) {
                val deviceInfoFirmwareVersion =
                    deviceInfoProcessor.getDeviceInfo(FIRMWARE_REVISION)
                if (!deviceInfoFirmwareVersion.isNullOrEmpty()) {
                    versionName = deviceInfoFirmwareVersion
                }
            }
        }
        return versionName
    }

    private fun resolveRecommendedFirmwareVersion(): String? {
        val firmwareVersionProcessor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        // This is the same base condition as checkIsFirmwareUpgradeRequired and decides whether
        // the right pedal's recommendation can replace the left's.
        val shouldUpdate =
            sensor.isConnected && firmwareVersionProcessor != null && firmwareVersionProcessor.isFirmwareUpgradeRequired
        // Without a firmware processor this starts as null, and it stays null unless the right
        // pedal case below applies.
        var recommendedVersion = firmwareVersionProcessor?.recommendedVersionName
        if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val rightSensor = sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
            // This switches to the right pedal's version only when checkIsFirmwareUpgradeRequired
            // would turn true because of the right pedal. That means the right pedal is paired,
            // connected and needs an upgrade, while the left pedal does not. If both need an
            // upgrade, the left pedal's recommendation is kept.
            if (rightSensor != null && rightSensor.isPaired && rightSensor.connectionState.isConnected && !shouldUpdate && rightSensor.isFirmwareUpgradeRequired) {
                recommendedVersion = rightSensor.recommendedVersionName
            }
        }
        return recommendedVersion
    }

    companion object {
        private const val TAG = "WFSensorDataInfo"
    }
}
