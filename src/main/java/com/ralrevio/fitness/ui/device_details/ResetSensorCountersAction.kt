/*
 * Resets two counters in order: first the left-at-home duration on the manager from
 * StdSensorManager.get(), then the view model's disconnected counter.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensorManager

internal class ResetSensorCountersAction(
    private val viewModel: WFSensorViewModel
) : (() -> Unit) {

    override fun invoke() {
        StdSensorManager.get().resetLeftAtHomeDuration()
        viewModel.resetDisconnectedCounter()
    }
}
