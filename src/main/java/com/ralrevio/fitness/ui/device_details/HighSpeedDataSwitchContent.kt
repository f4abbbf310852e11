/*
 * Renders the Race mode switch row, which reflects and toggles the trainer's high speed data
 * feature. The row is shown only once the enabled state is non-null, and its title may carry a
 * BETA suffix. Changes go to HighSpeedDataToggle, along with the coroutine scope and view state it
 * needs to show its error snackbar.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import kotlinx.coroutines.CoroutineScope

internal class HighSpeedDataSwitchContent(
    private val kickrCfgHighSpeedDataEnabled: State<Boolean?>,
    private val viewModel: WFSensorViewModel,
    private val hardwareVersion: State<String>,
    private val scope: CoroutineScope,
    private val state: WFDeviceDetailsViewState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null state composes nothing. The three title conditions short-circuit in order: with
        // the flag off, or with an empty hardware version string, the KICKR BIKE 22 check is never
        // called and the plain Race mode title is used.
        kickrCfgHighSpeedDataEnabled.value?.let { highSpeedDataEnabled ->
            WFTitleSwitchItem(
                // With BIKE_V2_RACE_MODE_BETA_FLAG enabled, a KICKR BIKE 22 with a known hardware version gets the BETA label
                title = if (StdFeatureManager.isEnabled(StdFeatureType.BIKE_V2_RACE_MODE_BETA_FLAG)
                    && hardwareVersion.value.isNotEmpty()
                    && StdHardwareRevisionHelper.isKickrBike22(viewModel.sensor)
                )
                    "${stringResource(R.string.Race_mode)} (${stringResource(R.string.BETA)})"
                else
                    stringResource(R.string.Race_mode),
                checked = highSpeedDataEnabled,
                onCheckedChange = HighSpeedDataToggle(viewModel, scope, state)
            )
        }
    }
}
