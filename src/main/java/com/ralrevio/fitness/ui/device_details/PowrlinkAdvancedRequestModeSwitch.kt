/*
 * A no-argument callback that asks the view model's powrlink component to switch request mode on
 * every call.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Stable
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

@Stable
internal class PowrlinkAdvancedRequestModeSwitch(
    private val viewModel: WFSensorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.powrlink.requestModeSwitch()
    }
}
