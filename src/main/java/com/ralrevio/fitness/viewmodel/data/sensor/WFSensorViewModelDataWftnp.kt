/*
 * Keeps one sensor's network and remote-sensor details as read-only StateFlows, each backed by a
 * private MutableStateFlow that only this class writes. Every flow is seeded at construction by
 * the same lookup function that refresh later reruns. refresh gathers the values in five groups,
 * doing the lookups on the given dispatcher and then publishing them. Firmware, hardware, serial
 * and cloud id come from the wifi ESP remote sensor first, then from the Dircon remote sensor, and
 * fall back to an empty string or 0. All wifi values are read from StdBoltWifiProcessor when the
 * sensor has one.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.capabilities.bolt.BoltSensor
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiConnectionState
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataWftnp(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    /**
     * These initializers run their lookups directly, on whatever thread constructs the object, and
     * not on a dispatcher. After that, values change only when refresh runs.
     */
    private val _dirconRemoteSensor: MutableStateFlow<StdRemoteSensor?> = MutableStateFlow(findDirconRemoteSensor())
    val dirconRemoteSensor: StateFlow<StdRemoteSensor?> = _dirconRemoteSensor.asStateFlow()

    private val _dirconIsFirmwareUpgradeRequired: MutableStateFlow<Boolean> = MutableStateFlow(checkIsDirconFirmwareUpgradeRequired())
    val dirconIsFirmwareUpgradeRequired: StateFlow<Boolean> = _dirconIsFirmwareUpgradeRequired.asStateFlow()

    private val _dirconRecommendedFirmwareVersion: MutableStateFlow<String?> = MutableStateFlow(findDirconRemoteSensor()?.recommendedVersionName)
    val dirconRecommendedFirmwareVersion: StateFlow<String?> = _dirconRecommendedFirmwareVersion.asStateFlow()

    /**
     * True only when a Dircon remote sensor exists and its connection state reports connected. A
     * missing sensor or a missing connection state gives false.
     */
    private val _hasDircon: MutableStateFlow<Boolean> = MutableStateFlow(findDirconRemoteSensor()?.connectionState?.isConnected == true)
    val hasDircon: StateFlow<Boolean> = _hasDircon.asStateFlow()

    private val _cloudRegistrationId: MutableStateFlow<Int> = MutableStateFlow(findCloudRegistrationId())
    val cloudRegistrationId: StateFlow<Int> = _cloudRegistrationId.asStateFlow()

    private val _firmwareVersion: MutableStateFlow<String> = MutableStateFlow(findFirmwareVersion())
    val firmwareVersion: StateFlow<String> = _firmwareVersion.asStateFlow()

    private val _hardwareVersion: MutableStateFlow<String> = MutableStateFlow(findHardwareVersion())
    val hardwareVersion: StateFlow<String> = _hardwareVersion.asStateFlow()

    private val _serialNumber: MutableStateFlow<String> = MutableStateFlow(findSerialNumber())
    val serialNumber: StateFlow<String> = _serialNumber.asStateFlow()

    /**
     * Reports only whether the wifi processor exists, not whether the link is up. hasWifiConnected
     * carries the link state.
     */
    private val _hasBoltWifi: MutableStateFlow<Boolean> = MutableStateFlow(sensor.getProcessor(StdBoltWifiProcessor::class.java) != null)
    val hasBoltWifi: StateFlow<Boolean> = _hasBoltWifi.asStateFlow()

    private val _wifiRemoteSensor: MutableStateFlow<StdRemoteSensor?> = MutableStateFlow(getWifiEsp())
    val wifiRemoteSensor: StateFlow<StdRemoteSensor?> = _wifiRemoteSensor.asStateFlow()

    private val _wftnpStatus = MutableStateFlow(sensor.wftnpStatus)
    val wftnpStatus: StateFlow<CruxBoltWftnpStatus?> = _wftnpStatus.asStateFlow()

    private val _wifiSignalLevel = MutableStateFlow<Int>(findWifiSignalLevel())
    val wifiSignalLevel: StateFlow<Int> = _wifiSignalLevel.asStateFlow()

    private val _savedNetwork = MutableStateFlow(findSavedNetwork())
    val savedNetwork: StateFlow<BoltWifi.BWifiNetwork?> = _savedNetwork.asStateFlow()

    private val _wifiStatus = MutableStateFlow(findWifiStatus())
    val wifiStatus: StateFlow<BoltWifi.BWifiStatus?> = _wifiStatus.asStateFlow()

    private val _hasWifiConnected = MutableStateFlow(checkHasWifiConnected())
    val hasWifiConnected: StateFlow<Boolean> = _hasWifiConnected.asStateFlow()

    private val _sensorManagerStatus = MutableStateFlow<BoltSensor.BSensorManagerStatus?>(findSensorManagerStatus())
    val sensorManagerStatus: StateFlow<BoltSensor.BSensorManagerStatus?> = _sensorManagerStatus.asStateFlow()

    /**
     * The groups run one after another, each finishing before the next starts. A collector can
     * therefore see a new wftnp status while the Dircon and wifi flows still hold older values.
     */
    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        refreshWftnpStatus(dispatcher)
        refreshInfo(dispatcher)
        refreshDirconRemoteSensor(dispatcher)
        refreshSensorManagerStatus(dispatcher)
        refreshWifi(dispatcher)
    }

    private suspend fun refreshDirconRemoteSensor(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        val localDirconRemoteSensor: StdRemoteSensor?
        val localIsFirmwareUpgradeRequired: Boolean
        val localDirconRecommendedFirmwareVersion: String?
        val localHasDircon: Boolean

        // All lookups finish inside withContext before any flow is written. The writes then happen
        // back in the caller's context, so no flow is ever set from half-finished lookups. Each
        // flow is still assigned separately, so a collector may briefly see a new remote sensor
        // next to an old hasDircon.
        withContext(dispatcher) {
            localDirconRemoteSensor = findDirconRemoteSensor()
            localIsFirmwareUpgradeRequired = checkIsDirconFirmwareUpgradeRequired()
            // Both values are derived from the single localDirconRemoteSensor result, so within
            // one refresh they describe the same sensor.
            localDirconRecommendedFirmwareVersion = localDirconRemoteSensor?.recommendedVersionName
            localHasDircon = localDirconRemoteSensor?.connectionState?.isConnected == true
        }

        _dirconRemoteSensor.value = localDirconRemoteSensor
        _dirconIsFirmwareUpgradeRequired.value = localIsFirmwareUpgradeRequired
        _dirconRecommendedFirmwareVersion.value = localDirconRecommendedFirmwareVersion
        _hasDircon.value = localHasDircon
    }

    private suspend fun refreshInfo(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        val localFirmwareVersion: String
        val localSerialNumber: String
        val localHardwareVersion: String
        val localCloudRegistrationId: Int

        withContext(dispatcher) {
            localFirmwareVersion = findFirmwareVersion()
            localSerialNumber = findSerialNumber()
            localHardwareVersion = findHardwareVersion()
            localCloudRegistrationId = findCloudRegistrationId()
        }

        _firmwareVersion.value = localFirmwareVersion
        _serialNumber.value = localSerialNumber
        _hardwareVersion.value = localHardwareVersion
        _cloudRegistrationId.value = localCloudRegistrationId
    }

    private suspend fun refreshSensorManagerStatus(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        val localSensorManagerStatus: BoltSensor.BSensorManagerStatus?

        withContext(dispatcher) {
            localSensorManagerStatus = findSensorManagerStatus()
        }

        _sensorManagerStatus.value = localSensorManagerStatus
    }

    private suspend fun refreshWftnpStatus(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        val localWftnpStatus: CruxBoltWftnpStatus?

        withContext(dispatcher) {
            // This can be null, and null is published as is.
            localWftnpStatus = sensor.wftnpStatus
        }

        _wftnpStatus.value = localWftnpStatus
    }

    private suspend fun refreshWifi(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        val localWifiSensor: StdRemoteSensor?
        val localHasBoltWifi: Boolean
        val localWifiStatus: BoltWifi.BWifiStatus?
        val localHasWifiConnected: Boolean
        val localWifiSignalLevel: Int
        val localSavedNetwork: BoltWifi.BWifiNetwork?

        withContext(dispatcher) {
            localWifiSensor = getWifiEsp()
            // As at construction, this tests only whether the processor is present.
            localHasBoltWifi = sensor.getProcessor(StdBoltWifiProcessor::class.java) != null
            localWifiStatus = findWifiStatus()
            localHasWifiConnected = checkHasWifiConnected()
            localWifiSignalLevel = findWifiSignalLevel()
            localSavedNetwork = findSavedNetwork()
        }

        _wifiRemoteSensor.value = localWifiSensor
        _hasBoltWifi.value = localHasBoltWifi
        _wifiStatus.value = localWifiStatus
        _hasWifiConnected.value = localHasWifiConnected
        _wifiSignalLevel.value = localWifiSignalLevel
        _savedNetwork.value = localSavedNetwork
    }

    // Connection state 2 is treated as connected
    internal fun checkHasWifiConnected(): Boolean {
        // If the processor or its status is null, the left side becomes null. Null never equals
        // CONNECTED, so the result is false.
        return sensor.getProcessor(StdBoltWifiProcessor::class.java)
            ?.wifiStatus
            ?.connectionState == CruxCodecBtleBoltWifiConnectionState.CONNECTED
    }

    internal fun checkIsDirconFirmwareUpgradeRequired() : Boolean {
        val dirconSensor = findDirconRemoteSensor()
        // With no Dircon remote sensor the answer is false, never null.
        return dirconSensor?.isFirmwareUpgradeRequired ?: false
    }

    internal fun findCloudRegistrationId(): Int {
        val dirconSensor = findDirconRemoteSensor()
        val wifiEsp = getWifiEsp()

        // The wifi ESP sensor takes precedence. If both sensors exist, the id comes from
        // wifiEsp.sensorId and the Dircon sensor is ignored. If neither exists, the result is 0.
        return when {
            wifiEsp != null -> StdCfgSensor.getCloudDeviceId(null, wifiEsp.sensorId)
            dirconSensor != null -> StdCfgSensor.getCloudDeviceId(null, dirconSensor.sensorId)
            else -> 0
        }
    }

    internal fun findDirconRemoteSensor(): StdRemoteSensor? {
        return sensor.getRemoteSensorOfType(ProductType.WAHOO_DIRCON_ETHERNET)
    }

    internal fun findFirmwareVersion() : String {
        val dirconSensor = findDirconRemoteSensor()
        val wifiEsp = getWifiEsp()
        // The elvis operators test each property, not just the sensor. So an ESP that is present
        // but has a null firmwareVersion still falls through to the Dircon value, and then to an
        // empty string.
        return wifiEsp?.firmwareVersion ?: dirconSensor?.firmwareVersion ?: ""
    }

    internal fun findHardwareVersion(): String {
        val dirconSensor = findDirconRemoteSensor()
        val wifiEsp = getWifiEsp()
        // Falls back property by property, in the same way as findFirmwareVersion.
        return wifiEsp?.hardwareVersion ?: dirconSensor?.hardwareVersion ?: ""
    }

    /**
     * Returns null when there is no wifi processor, when the state is anything but CONNECTED, or
     * when no stored network's ssid equals the status ssid.
     */
    internal fun findSavedNetwork(): BoltWifi.BWifiNetwork? {
        // These early returns mean the ssid search only runs while the link state is CONNECTED.
        val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java) ?: return null
        val state = processor.wifiStatus?.connectionState
        if (state != CruxCodecBtleBoltWifiConnectionState.CONNECTED) return null

        // Matching is by ssid equality against the processor's stored networks. If several
        // networks share that ssid, find returns the first one in the map's iteration order.
        return processor.wifiNetworks.values.find { network ->
            network.ssid == processor.wifiStatus?.ssid
        }
    }

    internal fun findSensorManagerStatus(): BoltSensor.BSensorManagerStatus? {
        // This reads from StdRemoteSensorProcessor, not the wifi processor. It can therefore be
        // non-null while every wifi lookup returns null or false.
        val processor: StdRemoteSensorProcessor? = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
        return processor?.sensorManagerStatus
    }

    internal fun findSerialNumber(): String {
        val dirconSensor = findDirconRemoteSensor()
        val wifiEsp = getWifiEsp()
        return wifiEsp?.serialNumber ?: dirconSensor?.serialNumber ?: ""
    }

    internal fun getWifiEsp(): StdRemoteSensor? {
        // Chooses which ESP remote sensor type to request based on the sensor's own product type.
        // Branches are tested in order, so a type matching isKickr(false) never reaches the
        // isKickrBike branch. For example, WAHOO_KICKR_CORE requests WAHOO_KICKR_CORE_WIFI_ESP,
        // and any other isKickr(false) type requests WAHOO_KICKR_WIFI_ESP. A type matching no
        // branch gives null, which makes every ESP-first lookup fall back to the Dircon sensor.
        return when {
            sensor.productType.isKickr(false) -> {
                if (sensor.productType == ProductType.WAHOO_KICKR_CORE) {
                    sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CORE_WIFI_ESP)
                } else {
                    sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_WIFI_ESP)
                }
            }
            sensor.productType.isKickrBike -> {
                if (sensor.productType == ProductType.WAHOO_KICKR_BIKE_SHIFT) {
                    sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP)
                } else {
                    sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_BIKE_WIFI_ESP)
                }
            }
            sensor.productType == ProductType.WAHOO_TREADMILL -> {
                sensor.getRemoteSensorOfType(ProductType.WAHOO_TREAD_WIFI_ESP)
            }
            else -> null
        }
    }

    internal fun findWifiSignalLevel(): Int {
        // A missing processor or missing status yields 0, the same value a reported signal level
        // of 0 gives.
        return sensor.getProcessor(StdBoltWifiProcessor::class.java)
            ?.wifiStatus
            ?.signalLevel ?: 0
    }

    internal fun findWifiStatus(): BoltWifi.BWifiStatus? {
        // Null when the wifi processor is absent or when it holds no status.
        return sensor.getProcessor(StdBoltWifiProcessor::class.java)
            ?.wifiStatus
    }
}
