package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.support.stdsensors.StdSensor

internal class SensorReleaseOnDispose(private val sensor: StdSensor) : DisposableEffectResult {
    override fun dispose() {
        // Releases the sensor once the disposable effect leaves composition.
        sensor.release("WFTickrCalibrationView")
    }

}
