/*
 * Exposes a sensor's KICKR advanced settings and its wheel circumference as read-only StateFlows,
 * each seeded at construction from the sensor's StdKickrAdvancedProcessor or from StdCfgSensor.
 * refresh reads every value on the given dispatcher and then publishes them all on the caller's
 * context. The setters update their flows at once and then push the new value to the processor or
 * to StdCfgSensor. When the sensor has no StdKickrAdvancedProcessor, the processor-backed flows
 * hold null and showAdvancedFields is false.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.kickr.StdKickrClimbBikeType
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickrAdvanced(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    /**
     * True exactly when the sensor currently has a StdKickrAdvancedProcessor.
     */
    private val _showAdvancedFields = MutableStateFlow(checkIsShowAdvancedFields())
    val showAdvancedFields = _showAdvancedFields.asStateFlow()

    private val _bikeType = MutableStateFlow(bikeTypeFromProcessor())
    val bikeType = _bikeType.asStateFlow()

    private val _diagnosticData = MutableStateFlow(diagnosticDataFromProcessor())
    val diagnosticData = _diagnosticData.asStateFlow()

    private val _wheelbase = MutableStateFlow(wheelbaseFromProcessor())
    val wheelbase = _wheelbase.asStateFlow()

    /**
     * Reads the processor a second time, independently of _wheelbase; a null wheelbase, including
     * when there is no processor, becomes "", and 1020 becomes "1020".
     */
    private val _wheelbaseString =
        MutableStateFlow(wheelbaseFromProcessor()?.let { return@let it.toString() } ?: "")
    val wheelbaseString = _wheelbaseString.asStateFlow()

    /**
     * Always false for a disconnected sensor, both here and inside checkIsWheelSupported.
     */
    private val _wheelCircumferenceSupported = MutableStateFlow(sensor.isConnected && checkIsWheelSupported())
    val wheelCircumferenceSupported = _wheelCircumferenceSupported.asStateFlow()

    private val _wheelCircumferenceM = MutableStateFlow(
        StdCfgSensor.getWheelCircM(null, sensor.sensorId, sensor.productType)
    )
    val wheelCircumferenceM = _wheelCircumferenceM.asStateFlow()

    /**
     * Formats a second, separate config read with DF3, so the text matches _wheelCircumferenceM
     * only if both reads return the same value.
     */
    private val _wheelCircumferenceMString = MutableStateFlow(
        WFSensorViewModel.DF3.format(
            StdCfgSensor.getWheelCircM(
                null,
                sensor.sensorId,
                sensor.productType
            )
        )
    )
    val wheelCircumferenceMString = _wheelCircumferenceMString.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        val showAdvancedFields: Boolean
        val bikeType: StdKickrClimbBikeType?
        val wheelBase: Int?
        val diagnosticData: Any?
        val isWheelCircSupported: Boolean
        val wheelCircumferenceM: Double
        val wheelCircumferenceMString: String

        // withContext runs its block exactly once, which lets Kotlin assign the vals declared
        // above inside it; only these reads run on the dispatcher.
        withContext(dispatcher) {
            showAdvancedFields = checkIsShowAdvancedFields()
            bikeType = bikeTypeFromProcessor()
            wheelBase = wheelbaseFromProcessor()
            diagnosticData = diagnosticDataFromProcessor()
            isWheelCircSupported = checkIsWheelSupported()
            wheelCircumferenceM =
                StdCfgSensor.getWheelCircM(null, sensor.sensorId, sensor.productType)
            wheelCircumferenceMString = WFSensorViewModel.DF3.format(
                StdCfgSensor.getWheelCircM(
                    null,
                    sensor.sensorId,
                    sensor.productType
                )
            )
        }

        // The flows are written one at a time after the reads finish, so a collector may briefly
        // see some new values alongside old ones.
        _showAdvancedFields.value = showAdvancedFields
        _bikeType.value = bikeType
        _wheelbase.value = wheelBase
        _wheelbaseString.value = wheelBase?.let { return@let it.toString() } ?: ""
        // isConnected is read again at publish time, so a disconnect during the reads still yields
        // false.
        _wheelCircumferenceSupported.value = sensor.isConnected && isWheelCircSupported
        _wheelCircumferenceM.value = wheelCircumferenceM
        _wheelCircumferenceMString.value = wheelCircumferenceMString
        _diagnosticData.value = diagnosticData
    }

    /**
     * The flow changes even when there is no processor; with one, the bike type is set first and
     * the target tilt is then reset to 0.0.
     */
    fun sendSetBikeType(type: StdKickrClimbBikeType) {
        _bikeType.value = type
        sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.let {
            it.bikeType = type
            it.setTargetTilt(0.0)
        }
    }

    /**
     * The wheelbase goes only to the processor and the flows, not to StdCfgSensor.
     */
    fun setWheelbase(value: Int) {
        _wheelbase.value = value
        _wheelbaseString.value = value.toString()

        sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.setWheelbase(value)
    }

    fun setWheelCircumferenceM(value: Double?): Boolean {
        val wheelCircumferenceM: Double
        var ok = false
        // Accepts values from 0.0 up to but not including 65.535: 2.105 is kept and returns true,
        // while null, -1.0 or 65.535 become 2.07 and return false.
        if (value != null && !(value < 0.0) && !(value >= 65.535)) {
            wheelCircumferenceM = value
            ok = true
        } else {
            // Out-of-range or missing values fall back to the default circumference
            wheelCircumferenceM = 2.07
        }

        _wheelCircumferenceM.value = wheelCircumferenceM
        _wheelCircumferenceMString.value = WFSensorViewModel.DF3.format(wheelCircumferenceM)

        // Runs on both paths, so a rejected input still overwrites the stored circumference with
        // the 2.07 default.
        StdCfgSensor.setWheelCircM(null, sensor.sensorId, wheelCircumferenceM, null)
        return ok
    }

    private fun checkIsShowAdvancedFields(): Boolean =
        sensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null

    private fun checkIsWheelSupported(): Boolean {
        val speedValue = sensor.getValue(CruxDefn.SPEED_BIKE)
        val productType: ProductType = sensor.productType

        var ok = sensor.isConnected
        if (!ok)
            return false

        // Wahoo products are judged by product type alone, while other sensors also need a current
        // SPEED_BIKE reading.
        if (productType.isWahoo) {
            // Among Wahoo products only these speed sensors and KICKRs other than the SNAP qualify
            ok = productType == ProductType.WAHOO_RPM_SPEED
                    || productType == ProductType.WAHOO_TRACKR_SPEED
                    || productType == ProductType.WAHOO_BLUESC
                    || productType.isKickr(false) && productType != ProductType.WAHOO_KICKR_SNAP
        } else {
            // For example, a connected non-Wahoo FITNESS_EQUIP sensor with no SPEED_BIKE value yet
            // gives false.
            ok = (sensor.sensorType == HardwareConnectorTypes.SensorType.BIKE_SPEED ||
                    sensor.sensorType == HardwareConnectorTypes.SensorType.BIKE_SPEED_CADENCE ||
                    sensor.sensorType == HardwareConnectorTypes.SensorType.FITNESS_EQUIP) &&
                    speedValue?.value != null
        }

        return ok
    }

    // Value extractors
    private fun bikeTypeFromProcessor(): StdKickrClimbBikeType? {
        // Each extractor returns null when the sensor has no StdKickrAdvancedProcessor.
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.let {
            return@let it.bikeType
        }
    }

    private fun wheelbaseFromProcessor(): Int? {
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.let {
            return@let it.wheelBase
        }
    }

    private fun diagnosticDataFromProcessor(): Any? {
        return sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.let {
            return@let it.diagnosticsData
        }
    }

}
