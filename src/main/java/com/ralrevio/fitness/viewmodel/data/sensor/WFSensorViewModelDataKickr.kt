/*
 * Exposes Kickr trainer and climb-accessory state as read-only StateFlows for a sensor view model.
 * Each flow starts with a synchronous read from the sensor's StdKickrAdvancedProcessor, its stored
 * configuration and its attached remote sensors. refresh() re-reads the same sources off the
 * caller's context and then publishes them together. A DISCONNECTED connection state drops the
 * climb remote until the next refresh finds it again.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickr constructor(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    /**
     * Read from stored sensor configuration rather than the live processor, so it is kept
     * separately from isClimbAvailable and can differ from it.
     */
    private val _hasKickrClimb = MutableStateFlow(StdCfgSensor.hasClimb(null, sensor.sensorId))
    val hasKickrClimb = _hasKickrClimb.asStateFlow()

    private val _isClimbAvailable = MutableStateFlow(checkIsClimbAvailable())
    val isClimbAvailable = _isClimbAvailable.asStateFlow()

    private val _tiltLimitMin = MutableStateFlow(readTiltLimitMin())
    val tiltLimitMin = _tiltLimitMin.asStateFlow()

    private val _tiltLimitMax = MutableStateFlow(readTiltLimitMax())
    val tiltLimitMax = _tiltLimitMax.asStateFlow()

    private val _hubHeight = MutableStateFlow(readHubHeight())
    val hubHeight = _hubHeight.asStateFlow()

    /**
     * Has no initializer here; it is assigned in the init block at the end of the class, which
     * runs after all the property initializers above.
     */
    private val _climbRemoteSensor: MutableStateFlow<WFRemoteSensorViewModelData?>
    val climbRemoteSensor: StateFlow<WFRemoteSensorViewModelData?>

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        _hasKickrClimb.value = StdCfgSensor.hasClimb(null, sensor.sensorId)
        var isClimbAvailable = false
        var tiltLimitMin: Double? = null
        var tiltLimitMax: Double? = null
        var hubHeight: Int? = null
        var climbRemoteSensor: WFRemoteSensorViewModelData? = null
        // Processor and remote-sensor lookups run on the given dispatcher; the results go into the
        // local vars first, so no flow changes partway through.
        withContext(dispatcher) {
            isClimbAvailable = checkIsClimbAvailable()
            tiltLimitMin = readTiltLimitMin()
            tiltLimitMax = readTiltLimitMax()
            hubHeight = readHubHeight()
            // With no climb remote attached, the block exits early and climbRemoteSensor stays
            // null, so the flow below is cleared.
            val stdClimbRemoteSensor = findClimbRemoteSensor() ?: return@withContext
            val climbData = WFRemoteSensorViewModelData(sensor, stdClimbRemoteSensor)
            climbData.refresh(dispatcher)
            climbRemoteSensor = climbData
        }
        // Flows are written only once the dispatcher work has finished, back on the caller's
        // context.
        _tiltLimitMin.value = tiltLimitMin
        _tiltLimitMax.value = tiltLimitMax
        _hubHeight.value = hubHeight
        _isClimbAvailable.value = isClimbAvailable
        climbRemoteSensor?.refresh(dispatcher)
        _climbRemoteSensor.value = climbRemoteSensor
    }

    /**
     * Only DISCONNECTED has an effect; other states leave the climb remote as it is.
     */
    fun onSensorConnectionStateChanged(state: HardwareConnectorEnums.SensorConnectionState) {
        when (state) {
            HardwareConnectorEnums.SensorConnectionState.DISCONNECTED -> {
                // Remove the remote sensor
                _climbRemoteSensor.value = null
            }
            else -> {

            }
        }
    }

    private fun checkIsClimbAvailable(): Boolean {
        // Returns false when the sensor has no StdKickrAdvancedProcessor; the three read helpers
        // below return null in that case.
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.isDeviceAvailable ?: false
    }

    private fun findClimbRemoteSensor(): StdRemoteSensor? {
        return sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB)
    }

    private fun readTiltLimitMin(): Double? {
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.tiltLimitMinimum
    }

    private fun readTiltLimitMax(): Double? {
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.tiltLimitMaximum
    }

    private fun readHubHeight(): Int? {
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.hubHeight
    }

    init {
        _climbRemoteSensor = MutableStateFlow(findClimbRemoteSensor()?.let {
                    WFRemoteSensorViewModelData(sensor, it) }
        )
        climbRemoteSensor = _climbRemoteSensor.asStateFlow()
    }
}
