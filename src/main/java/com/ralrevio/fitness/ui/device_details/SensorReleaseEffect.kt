package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.support.stdsensors.StdSensor

internal class SensorReleaseEffect(
    private val sensor: StdSensor,
    private val tag: String = "WFNetworkInfoView",
) : DisposableEffectResult {
    /**
     * Releases the sensor under the screen's tag (WFNetworkInfoView, WFWheelCircumferenceView) when
     * the effect leaves composition.
     */
    override fun dispose() {
        sensor.release(tag)
    }
}
