package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult
import com.ralrevio.support.stdsensors.StdSensor

class SensorReleaseEffect(private val sensor: StdSensor) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, releasing the sensor.
     */
    override fun dispose() {
        sensor.release("WFWheelCircumferenceView")
    }
}
