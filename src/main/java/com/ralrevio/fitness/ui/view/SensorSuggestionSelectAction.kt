/*
 * Selection callback that records the device given at construction in shared Compose state, so
 * readers of selectedSensor recompose with it.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.MutableState
import com.ralrevio.support.stdsensors.StdSensor

/** Sensor suggestion is selected. */
internal class SensorSuggestionSelectAction(
    private val device: StdSensor,
    private val selectedSensor: MutableState<StdSensor?>
) : (StdSensor) -> Unit {
    override fun invoke(it: StdSensor) {
        selectedSensor.value = device
    }
}
