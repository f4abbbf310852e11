package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Releases the sensor when the effect leaves the composition.
 */
internal class SensorDisposable(private val sensor: StdSensor) : DisposableEffectResult {
    /**
     * Compose calls this when the effect is disposed; releases under this view name.
     */
    override fun dispose() {
        sensor.release("WFWifiSelectView")
    }
}
