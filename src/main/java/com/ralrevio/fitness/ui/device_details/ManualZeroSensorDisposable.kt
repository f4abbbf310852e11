/*
 * Serves as a Compose DisposableEffect result that releases the held sensor, under the tag
 * "WFManualZeroCalibrationView", whenever the effect is disposed.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.support.stdsensors.StdSensor

class ManualZeroSensorDisposable(
    private val sensor: StdSensor
) : DisposableEffectResult {

    override fun dispose() {
        sensor.release(TAG)
    }

    private companion object {
        private const val TAG = "WFManualZeroCalibrationView"
    }
}
