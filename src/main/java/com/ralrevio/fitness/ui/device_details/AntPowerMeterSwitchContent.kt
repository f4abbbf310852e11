/*
 * Renders the switch row for controlling the trainer with an ANT power meter from a nullable
 * enabled state. Toggles go to AntPowerMeterSwitchToggle, which shares the modal-visibility flag
 * passed in here.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class AntPowerMeterSwitchContent(
    private val kickrCfgAntPowerMeterEnabled: State<Boolean?>,
    private val viewModel: WFSensorViewModel,
    private val isShowingControlWPowerMeterModal: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // While the state is null, no row is composed at all, so nothing appears until the setting
        // is known; true or false shows the switch with that checked value.
        kickrCfgAntPowerMeterEnabled.value?.let { antPowerMeterEnabled ->
            WFTitleSwitchItem(
                title = stringResource(id = R.string.Control_w_ANT_power_meter),
                checked = antPowerMeterEnabled,
                onCheckedChange = AntPowerMeterSwitchToggle(
                    viewModel,
                    isShowingControlWPowerMeterModal
                )
            )
        }
    }
}
