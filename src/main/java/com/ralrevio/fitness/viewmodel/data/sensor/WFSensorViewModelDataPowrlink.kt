/*
 * Publishes the state of a left/right power-pedal pair for a sensor settings screen: the right
 * pedal, its pairing, connection, serial and firmware, the crank length, and the calibration
 * options. Field initializers fill each flow using the same query helpers that refresh() later
 * calls. refresh() gathers fresh values on the given dispatcher into locals and then writes them
 * to the flows. The action methods send commands through processors found on the sensor, or write
 * the crank length to the config and then call onRefreshTriggered.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.common.datatypes.Distance
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.roundToInt

class WFSensorViewModelDataPowrlink(
    sensor: StdSensor,
    onRefreshTriggered: () -> Unit
) : WFSensorViewModelData(sensor, onRefreshTriggered) {

    /**
     * Null unless the sensor is the left pedal and it reports a right-pedal remote sensor.
     */
    private val _rightPedal = MutableStateFlow<StdRemoteSensor?>(queryRightPedal())
    val rightPedal: StateFlow<StdRemoteSensor?> = _rightPedal.asStateFlow()

    /**
     * Starts as DISCONNECTED whatever the real state is; only refresh() sets it from the right
     * pedal.
     */
    private val _rightPedalConnectionState = MutableStateFlow(SensorConnectionState.DISCONNECTED)
    val rightPedalConnectionState: StateFlow<SensorConnectionState> = _rightPedalConnectionState.asStateFlow()

    /**
     * Null means not applicable or unknown: not the left pedal, not connected, no Powrlink
     * processor, or feature 0 unsupported.
     */
    private val _isAutoCalibrationEnabled = MutableStateFlow<Boolean?>(checkAutoCalibrationEnabled())
    val isAutoCalibrationEnabled: StateFlow<Boolean?> = _isAutoCalibrationEnabled.asStateFlow()

    private val _isSupportsManualZero = MutableStateFlow(checkSupportsManualZeroCalibration())
    val isSupportsManualZero: StateFlow<Boolean> = _isSupportsManualZero.asStateFlow()

    private val _showAdvanced = MutableStateFlow(checkShowAdvanced())
    val showAdvanced: StateFlow<Boolean> = _showAdvanced.asStateFlow()

    private val _isRightPedalPaired = MutableStateFlow(queryRightPedal()?.isPaired ?: false)
    val isRightPedalPaired: StateFlow<Boolean> = _isRightPedalPaired.asStateFlow()

    private val _rightPedalSerialNumber = MutableStateFlow(queryRightPedalSerialNumber())
    val rightPedalSerialNumber: StateFlow<String> = _rightPedalSerialNumber.asStateFlow()

    private val _rightPedalFirmwareVersion = MutableStateFlow(queryRightPedalFirmwareVersion())
    val rightPedalFirmwareVersion: StateFlow<String> = _rightPedalFirmwareVersion.asStateFlow()

    /**
     * Starts at 0.0 rather than being queried, unlike the string form below; it holds the
     * configured value only after the first refresh().
     */
    private val _crankLengthMm = MutableStateFlow(0.0)
    val crankLengthMm: StateFlow<Double> = _crankLengthMm.asStateFlow()

    private val _crankLengthString = MutableStateFlow(queryCrankLengthString())
    val crankLengthString: StateFlow<String> = _crankLengthString.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // For any other product type every flow keeps the value it had at construction.
        if (sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) return
        var localIsAutoCalibrationEnabled: Boolean? = null
        var localSupportsManualZero = false
        var localRightPedal: StdRemoteSensor? = null
        var localRightPedalIsPaired = false
        var localRightPedalSerialNumber = ""
        var localRightPedalFirmwareVersion = ""
        var localCrankLengthString = ""
        // Read on the caller's context, before the dispatcher switch, unlike the other queries.
        val crankLength = queryCrankLengthMm()
        // The queries run on the dispatcher and their results are kept in locals, so each flow is
        // assigned only after control returns to the caller's context.
        withContext(dispatcher) {
            localIsAutoCalibrationEnabled = checkAutoCalibrationEnabled()
            localSupportsManualZero = checkSupportsManualZeroCalibration()
            localRightPedal = queryRightPedal()
            localRightPedalIsPaired = queryRightPedal()?.isPaired == true
            localRightPedalSerialNumber = queryRightPedalSerialNumber()
            localRightPedalFirmwareVersion = queryRightPedalFirmwareVersion()
            localCrankLengthString = queryCrankLengthString()
        }
        _isAutoCalibrationEnabled.value = localIsAutoCalibrationEnabled
        _crankLengthMm.value = crankLength
        _crankLengthString.value = localCrankLengthString
        _rightPedal.value = localRightPedal
        // A missing right pedal maps to DISCONNECTED instead of null.
        _rightPedalConnectionState.value = localRightPedal?.connectionState ?: SensorConnectionState.DISCONNECTED
        _rightPedalSerialNumber.value = localRightPedalSerialNumber
        _rightPedalFirmwareVersion.value = localRightPedalFirmwareVersion
        _isSupportsManualZero.value = localSupportsManualZero
        _isRightPedalPaired.value = localRightPedalIsPaired
        // The product type was checked on entry, so this gives the same result as
        // checkShowAdvanced().
        _showAdvanced.value = localRightPedal != null
    }

    private fun checkShowAdvanced(): Boolean {
        return sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT &&
                queryRightPedal() != null
    }

    private fun checkSupportsManualZeroCalibration(): Boolean {
        // False when the sensor has no manual-zero processor.
        return sensor.getProcessor(StdManualZeroProcessor::class.java)?.isSupportsManualZero ?: false
    }

    private fun checkAutoCalibrationEnabled(): Boolean? {
        if (sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) return null
        if (!sensor.connectionState.isConnected) return null
        val processor = sensor.getProcessor(StdPowrlinkProcessor::class.java) ?: return null
        // isFeatureSupported can return null; comparing with true treats null as unsupported.
        return if (processor.isFeatureSupported(0) == true) {
            processor.isFeatureEnabled(0)
        } else null
    }

    private fun queryCrankLengthMm(): Double {
        // The config stores metres as a Float, e.g. 0.175 m gives 175.0 mm (up to Float rounding).
        return Distance.fromM(StdCfgSensor.getCrankLengthM(null, sensor.sensorId).toDouble()).asMm()
    }

    private fun queryCrankLengthString(): String {
        // Empty while disconnected, even though the config value is available.
        if (!sensor.connectionState.isConnected) return ""
        val mm = queryCrankLengthMm()
        // Shows a whole number when mm is within 0.3 of its rounded value: 175.0 becomes 175.1,
        // which rounds to 175 with a difference of 0, so the result is "175". For 172.5, 172.6
        // rounds to 173 and the difference is 0.5, so DF1 is used instead.
        return if (abs((mm + .1).roundToInt() - mm) > 0.3) {
            WFSensorViewModel.DF1.format(mm)
        } else {
            ((mm + .1).roundToInt()).toString()
        }
    }

    private fun queryRightPedal(): StdRemoteSensor? {
        if (sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) return null
        return sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
    }

    private fun queryRightPedalSerialNumber(): String {
        if (sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) return ""
        return queryRightPedal()?.serialNumber ?: ""
    }

    private fun queryRightPedalFirmwareVersion(): String {
        if (sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) return ""
        return queryRightPedal()?.firmwareVersion ?: ""
    }

    /**
     * Toggles pairing: an unpaired right pedal starts discovery and a paired one is forgotten. It
     * does nothing without the processor, while disconnected, or when no right pedal is among the
     * remote-only sensors. No flow is updated here.
     */
    fun requestModeSwitch() {
        val processor = sensor.getProcessor(StdRemoteSensorProcessor::class.java) ?: return
        if (sensor.connectionState.isConnected) {
            val remoteSensor = sensor.getRemoteOnlySensors(false).firstOrNull {
                it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT
            } ?: return
            if (!remoteSensor.isPaired) {
                processor.sendStartDiscovery()
            } else {
                processor.sendForgetSensor(remoteSensor.sensorId)
            }
        }
    }

    fun sendAutoCalibrationEnabled(enabled: Boolean): Boolean {
        val processor = sensor.getProcessor(StdPowrlinkProcessor::class.java)
        var result = false
        if (processor?.isFeatureSupported(0) == true) {
            result = processor.setFeatureEnabled(0, enabled)
        }
        // True only if the write succeeded and enabling was requested; a failed write sets false
        // rather than keeping the previous value.
        _isAutoCalibrationEnabled.value = result && enabled
        return result
    }

    /**
     * Converts millimetres to Float metres, e.g. 172.5 becomes 0.1725f, and then calls
     * onRefreshTriggered so that the crank-length flows can be reloaded.
     */
    fun setCrankLength(valueMm: Double) {
        StdCfgSensor.setCrankLengthM(null, sensor.sensorId, Distance.fromMm(valueMm).asM().toFloat())
        onRefreshTriggered()
    }
}
