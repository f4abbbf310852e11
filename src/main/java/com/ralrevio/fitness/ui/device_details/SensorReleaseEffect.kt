package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.support.stdsensors.StdSensor

private class SensorReleaseEffect(
    private val sensor: StdSensor,
) : DisposableEffectResult {
    /**
     * Releases the sensor under a fixed tag when the effect leaves composition.
     */
    override fun dispose() {
        sensor.release("WFNetworkInfoView")
    }
}
