package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.support.stdsensors.StdSensor

class SensorReleaseOnDispose(
    private val sensor: StdSensor,
    private val tag: String = "WFSpindownAdvancedView",
): DisposableEffectResult {
    override fun dispose() {
        // Runs when the owning effect leaves composition, releasing the sensor under the owning
        // view's tag (WFSpindownAdvancedView, WFTickrCalibrationView).
        sensor.release(tag)
    }
}
