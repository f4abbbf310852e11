/*
 * Cleanup for the spindown screen's DisposableEffect: when the effect leaves composition or
 * restarts, it releases the sensor under the WFSpindownView tag, then stops the spindown.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.DisposableEffectResult

import com.ralrevio.fitness.viewmodel.WFSpindownViewModel
import com.ralrevio.support.stdsensors.StdSensor

internal class SpindownDisposable(
    private val sensor: StdSensor,
    private val viewModel: WFSpindownViewModel
) : DisposableEffectResult {
    override fun dispose() {
                    sensor.release("WFSpindownView")
                    viewModel.stopSpindown()
                
    }
}
