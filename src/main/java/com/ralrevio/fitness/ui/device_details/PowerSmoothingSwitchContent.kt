/*
 * Shows the trainer's power smoothing switch from a nullable state. The value is read during
 * composition, so the switch recomposes when it changes. While the value is null nothing is
 * emitted. Otherwise the switch shows the value, and each change goes to a PowerSmoothingToggle
 * built from the view model, scope and view state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope

/** Power smoothing switch, shown only once the trainer has reported its smoothing setting. */
@Stable
internal class PowerSmoothingSwitchContent(
    private val kickrCfgSmoothEnabled: State<Boolean?>,
    private val viewModel: WFSensorViewModel,
    private val scope: CoroutineScope,
    private val state: WFDeviceDetailsViewState,
) {
    @Composable
    operator fun invoke() {
        val kickrCfgSmoothEnabled = kickrCfgSmoothEnabled.value
        // Null means no setting has been reported, so no default position is shown that could
        // mislead.
        if (kickrCfgSmoothEnabled != null) {
            WFTitleSwitchItem(
                title = stringResource(R.string.Erg_mode_power_smoothing),
                checked = kickrCfgSmoothEnabled,
                onCheckedChange = PowerSmoothingToggle(viewModel, scope, state),
            )
        }
    }
}
