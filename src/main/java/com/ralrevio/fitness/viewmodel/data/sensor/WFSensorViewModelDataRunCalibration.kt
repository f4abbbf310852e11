/*
 * Publishes, as a read-only state flow, whether the sensor has a run calibration processor. The
 * flag is computed at construction on the constructing thread and recomputed each time refresh is
 * called.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataRunCalibration(
    sensor: StdSensor
) : WFSensorViewModelData(sensor) {

    private val _hasRunCalibrationProcessor = MutableStateFlow(sensor.getProcessor(StdRunCalibrationProcessor::class.java) != null)
    val hasRunCalibrationProcessor = _hasRunCalibrationProcessor.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // The processor lookup runs on the given dispatcher, and only the resulting Boolean is
        // written back to the flow in the caller's context.
        val hasRunCalibrationProcessor = withContext(dispatcher) {
            sensor.getProcessor(StdRunCalibrationProcessor::class.java) != null
        }

        _hasRunCalibrationProcessor.value = hasRunCalibrationProcessor
    }
}
