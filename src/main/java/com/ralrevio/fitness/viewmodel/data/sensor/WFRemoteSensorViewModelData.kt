package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.data.WFViewModelData
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Display data of a remote sensor reached through its parent sensor (a CLIMB behind a KICKR, a
 * right pedal behind the left one). Each StateFlow starts from a read at construction and is
 * updated by refresh; onRefreshTriggered defaults to a no-op, as for WFSensorViewModelData.
 */
class WFRemoteSensorViewModelData(
    val parent: StdSensor,
    val remoteSensor: StdRemoteSensor,
    val onRefreshTriggered: () -> Unit = {}
) : WFViewModelData() {

    private val _displayName = MutableStateFlow(readDisplayName())
    val displayName = _displayName.asStateFlow()
    private val _isMultiSensor = MutableStateFlow(remoteSensor.childRemoteSensors.isNotEmpty())
    val isMultiSensor = _isMultiSensor.asStateFlow()
    private val _isFirmwareUpgradeRequired = MutableStateFlow(remoteSensor.isFirmwareUpgradeRequired)
    val isFirmwareUpgradeRequired = _isFirmwareUpgradeRequired.asStateFlow()
    private val _statusText = MutableStateFlow(readStatusText())
    val statusText = _statusText.asStateFlow()
    private val _rssi = MutableStateFlow(remoteSensor.rssi)
    val rssi = _rssi.asStateFlow()
    private val _firmwareVersion = MutableStateFlow(remoteSensor.firmwareVersion)
    val firmwareVersion = _firmwareVersion.asStateFlow()
    private val _recommendedFirmwareVersion = MutableStateFlow(remoteSensor.recommendedVersion?.versionName)
    val recommendedFirmwareVersion = _recommendedFirmwareVersion.asStateFlow()
    private val _recommendedFirmwareVersionReleaseNotes = MutableStateFlow(remoteSensor.recommendedVersion?.comment)
    val recommendedFirmwareVersionReleaseNotes = _recommendedFirmwareVersionReleaseNotes.asStateFlow()
    private val _serialNumber = MutableStateFlow(remoteSensor.serialNumber)
    val serialNumber = _serialNumber.asStateFlow()
    private val _cloudRegistrationId = MutableStateFlow(readCloudRegistrationId())
    val cloudRegistrationId = _cloudRegistrationId.asStateFlow()
    private val _antId = MutableStateFlow(readAntId())
    val antId = _antId.asStateFlow()

    /**
     * Every value is read on the given dispatcher and published only after all reads finish.
     */
    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        var displayName = ""
        var isMultiSensor = false
        var isFirmwareUpgradeRequired = false
        var statusText = ""
        var rssi = 0
        var firmwareVersion = ""
        var recommendedFirmwareVersion: String? = null
        var recommendedFirmwareVersionReleaseNotes: String? = null
        var serialNumber = ""
        var cloudRegistrationId = 0
        var antId = -1
        withContext(dispatcher) {
            displayName = readDisplayName()
            isMultiSensor = remoteSensor.childRemoteSensors.isNotEmpty()
            isFirmwareUpgradeRequired = remoteSensor.isFirmwareUpgradeRequired
            statusText = readStatusText()
            rssi = remoteSensor.rssi
            firmwareVersion = remoteSensor.firmwareVersion
            recommendedFirmwareVersion = remoteSensor.recommendedVersion?.versionName
            recommendedFirmwareVersionReleaseNotes = remoteSensor.recommendedVersion?.comment
            serialNumber = remoteSensor.serialNumber
            cloudRegistrationId = readCloudRegistrationId()
            antId = readAntId()
        }
        _displayName.value = displayName
        _isMultiSensor.value = isMultiSensor
        _isFirmwareUpgradeRequired.value = isFirmwareUpgradeRequired
        _statusText.value = statusText
        _rssi.value = rssi
        _firmwareVersion.value = firmwareVersion
        _recommendedFirmwareVersion.value = recommendedFirmwareVersion
        _recommendedFirmwareVersionReleaseNotes.value = recommendedFirmwareVersionReleaseNotes
        _serialNumber.value = serialNumber
        _cloudRegistrationId.value = cloudRegistrationId
        _antId.value = antId
    }

    // The cloud id kept for the remote sensor's own id, as for a sensor of the app.
    private fun readCloudRegistrationId(): Int = StdCfgSensor.getCloudDeviceId(null, remoteSensor.sensorId)

    // The device number of its first ANT id; -1 when it has none.
    private fun readAntId(): Int = remoteSensor.bantSensorId?.deviceNumber ?: -1

    private fun readDisplayName(): String = remoteSensor.getDisplayName(StdApp.getContext())

    // The remote sensor's own connection state, worded as for a sensor of the app.
    private fun readStatusText(): String = StdApp.getContext().getString(
        when (remoteSensor.connectionState) {
            SensorConnectionState.CONNECTED -> R.string.Connected
            SensorConnectionState.CONNECTING -> R.string.Connecting
            SensorConnectionState.DISCONNECTING -> R.string.Disconnecting
            else -> R.string.Disconnected
        }
    )
}
