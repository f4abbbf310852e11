/*
 * Shows an on/off row for ERG mode speed simulation, bound to a nullable state from the trainer
 * config. A toggle sends the new value through the view model's config object. When that call
 * returns false, a short error snackbar appears on the screen's scaffold, launched from the scope
 * the caller passes in.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SpeedSimSwitch(
    kickrCfgSimEnabled: State<Boolean?>,
    viewModel: WFSensorViewModel,
    scope: CoroutineScope,
    state: WFDeviceDetailsViewState
) {
    // Copying the value into a local lets the null check smart-cast. While it is null, the row is
    // left out entirely instead of showing a default position.
    val kickrCfgSimEnabledValue = kickrCfgSimEnabled.value
    kickrCfgSimEnabledValue?.let {
        WFTitleSwitchItem(
            title = stringResource(R.string.Erg_mode_speed_simulation),
            checked = it,
            onCheckedChange = { on ->
                if (!viewModel.kickrCfg.setKickrFeatureEnabled(
                        KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION,
                        on
                    )
                ) {
                    // The change callback runs outside any coroutine, so the snackbar is shown
                    // from a coroutine launched in the passed scope. The switch position still
                    // comes only from kickrCfgSimEnabled, not from this callback.
                    scope.launch {
                        state.scaffoldState.snackbarHostState.showSnackbar(
                            "Failed to send command",
                            type = WFSnackBarType.ERROR,
                            duration = SnackbarDuration.Short
                        )
                    }
                }

            }
        )
    }
}
