/*
 * Pair callback for one listed device: invoking it writes that device's sensor into shared mutable
 * state, so composables reading sensorToPair recompose.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensor

internal class DevicesListPairAction(
    private val device: WFSensorViewModel,
    private val sensorToPair: MutableState<StdSensor?>
) : () -> Unit {

    override fun invoke() {
        sensorToPair.value = device.sensor
    }
}
