/*
 * Keeps the wrapped sensor's paired bike-power remote sensor, and the separate sensor whose ANT id
 * matches it, as two state flows. Both flows are filled at construction. refresh recomputes them
 * only for KICKR ROLLR products: it looks them up on the given dispatcher and publishes the
 * results afterwards. sendAutoPowerMeter works from the last published power meter. It sends
 * forget commands through the remote-sensor processor and then calls the refresh callback.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickrRollr(
    sensor: StdSensor,
    onRefreshTriggered: () -> Unit,
) : WFSensorViewModelData(sensor, onRefreshTriggered) {
    private val _powerMeter = MutableStateFlow(findPowerMeter())
    val powerMeter: StateFlow<StdRemoteSensor?> = _powerMeter.asStateFlow()

    private val _powerMeterStdSensor = MutableStateFlow(findPowerMeterStdSensor())
    val powerMeterStdSensor: StateFlow<StdSensor?> = _powerMeterStdSensor.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // Other product types return at once, so the flows keep their construction values.
        if (sensor.productType != ProductType.WAHOO_KICKR_ROLLR) return

        var powerMeter: StdRemoteSensor? = null
        var powerMeterStdSensor: StdSensor? = null

        // Both lookups run on the dispatcher, and the flows are only written after withContext
        // returns.
        withContext(dispatcher) {
            powerMeter = findPowerMeter()
            powerMeterStdSensor = findPowerMeterStdSensor()
        }

        _powerMeter.value = powerMeter
        _powerMeterStdSensor.value = powerMeterStdSensor
    }

    fun sendAutoPowerMeter() {
        // Uses the last published value rather than a new lookup, and does nothing when no paired
        // meter is known.
        val powerMeterSensor = _powerMeter.value ?: return

        val rspp = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
        rspp?.sendGetAllSensorStatus()
        // The remote-only id is read before the forget is sent, because the extra forget below
        // depends on it.
        val remoteOnlySensorId = powerMeterSensor.sensorId.remoteOnlySensorId

        rspp?.sendForgetSensor(powerMeterSensor.sensorId)
        // Sensor id 1 is forgotten as well only when the meter has a remote-only id other than 1.
        if (remoteOnlySensorId != null && remoteOnlySensorId != 1) {
            rspp?.sendForgetSensor(CruxBoltSensorId(1))
        }
        rspp?.sendGetAllSensorStatus()
        // Runs even when the processor is missing and every send above was skipped.
        onRefreshTriggered()
    }

    private fun getMatchingStdSensorForPairedPowerMeter(
        powerMeter: StdRemoteSensor,
    ): StdSensor? {
        // Returns the first bike-power or fitness-equipment sensor whose antId equals the meter's
        // antDeviceNumber, or null if none matches.
        val testQuery = StdSensorQuery().allow(
            SensorType.BIKE_POWER,
            SensorType.FITNESS_EQUIP
        )

        val sensors = StdSensorManager.get().getSensors(testQuery)
        for (sensor in sensors) {
            if (sensor.antId == powerMeter.antDeviceNumber) return sensor
        }
        return null
    }

    private fun findPowerMeter(): StdRemoteSensor? {
        // Returns the first remote sensor that is paired and whose product's sensor type is
        // BIKE_POWER.
        sensor.getAllRemoteSensors(true).forEach { sensor ->
            if (sensor.productType.sensorType == SensorType.BIKE_POWER &&
                sensor.isPaired
            ) {
                return sensor
            }
        }

        return null
    }

    private fun findPowerMeterStdSensor(): StdSensor? {
        // Runs findPowerMeter a second time, so each refresh does the remote-sensor scan twice.
        return findPowerMeter()?.let { powerMeterSensor ->
            getMatchingStdSensorForPairedPowerMeter(powerMeterSensor)
        }
    }
}
