/*
 * Builds the list of battery readings shown for a sensor and publishes it through a state flow.
 * The list is computed at construction and recomputed on the given dispatcher by refresh. Readings
 * come from the sensor's battery processor. A left power pedal contributes its own reading and
 * that of its paired right pedal. Other products use the percentage, or, when it is -1, a coarse
 * battery level mapped to a representative percentage. Percentages outside 1 to 100 are dropped,
 * so the list can hold zero, one or two entries.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.capabilities.Battery
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdprocessors.StdBatteryProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelViewModelDataBatteryInfo(
    sensor: StdSensor
) : WFSensorViewModelData(sensor) {

    private val _batteries = MutableStateFlow(loadBatteries())
    val batteries = _batteries.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        val batteries = withContext(dispatcher) {
            loadBatteries()
        }
        _batteries.value = batteries
    }

    private fun loadBatteries(): List<WFSensorBatteryData> {
        val batteries = mutableListOf<WFSensorBatteryData>()

        val batteryProcessor = sensor.getProcessor(StdBatteryProcessor::class.java)

        // Without a battery processor, the empty list is returned and no battery entries are
        // shown.
        if (batteryProcessor == null)
            return batteries

        val batteryPercent = batteryProcessor.batteryPercent
        val batteryCharging = batteryProcessor.isBatteryCharging

        when (sensor.productType) {
            ProductType.WAHOO_POWER_PEDALS_LEFT -> {
                if (batteryPercent in 1..100) {
                    batteries.add(
                        WFSensorBatteryData(
                            batteryPercent,
                            batteryCharging,
                            null
                        )
                    )
                }

                // The right pedal is reached as a remote sensor of the left one. When it is absent
                // or its percentage is out of range, only the left reading remains.
                sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)?.let {
                    if (it.batteryPercent in 1..100) {
                        batteries.add(
                            WFSensorBatteryData(
                                it.batteryPercent,
                                it.isBatteryCharging,
                                null
                            )
                        )
                    }
                }
            }

            else -> {
                // -1 marks a missing percentage and switches to the level fallback. Any other
                // out-of-range value, such as 0 or 120, adds nothing and does not consult the
                // level.
                if (batteryPercent != -1) {
                    if (batteryPercent in 1..100) {
                        batteries.add(
                            WFSensorBatteryData(
                                batteryPercent,
                                batteryCharging,
                                null
                            )
                        )
                    }
                } else {
                    val batteryLevel = batteryProcessor.batteryLevel
                    // GOOD is shown as 100 percent, and LOW or CRITICAL as 10 percent. In both
                    // cases charging is reported as false and the level is passed along with the
                    // entry. Any other level adds no entry.
                    when (batteryLevel) {
                        Battery.BatteryLevel.GOOD -> batteries.add(
                            WFSensorBatteryData(
                                100,
                                false,
                                batteryLevel
                            )
                        )

                        Battery.BatteryLevel.LOW, Battery.BatteryLevel.CRITICAL -> batteries.add(
                            WFSensorBatteryData(
                                10,
                                false,
                                batteryLevel
                            )
                        )

                        else -> {}
                    }
                }
            }
        }

        return batteries
    }
}
