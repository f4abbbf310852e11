/*
 * Builds the toggle callback for ERG mode power smoothing. It asks the view model's kickrCfg to
 * enable or disable the feature; when that call returns false, it shows a short error snackbar.
 * The lambda is remembered against the view model, scope and view state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PowerSmoothingToggle(
    viewModel: WFSensorViewModel,
    scope: CoroutineScope,
    state: WFDeviceDetailsViewState
): kotlin.Function1<Boolean, kotlin.Unit> {
    return remember(viewModel, scope, state) {
        { showPowerSmoothing: Boolean ->
            if (!viewModel.kickrCfg.setKickrFeatureEnabled(
                    KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING,
                    showPowerSmoothing
                )
            ) {
                // showSnackbar suspends, so it runs in a coroutine launched on the supplied scope
                // rather than directly inside the non-suspending callback.
                scope.launch {
                    state.scaffoldState.snackbarHostState.showSnackbar(
                        title = "Failed to send command",
                        type = WFSnackBarType.ERROR,
                        duration = SnackbarDuration.Short
                    )
                }
            }
        }
    }
}
