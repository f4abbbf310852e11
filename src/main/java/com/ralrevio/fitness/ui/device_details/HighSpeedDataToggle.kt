/*
 * Applies the Race mode switch by enabling or disabling HIGH_SPEED_DATA on the trainer config, and
 * launches the error snackbar in the supplied scope when that call returns false.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HighSpeedDataToggle(
    private val viewModel: WFSensorViewModel,
    private val scope: CoroutineScope,
    private val state: WFDeviceDetailsViewState
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        val success = viewModel.kickrCfg.setKickrFeatureEnabled(
            KickrCfg.KickrFeature.HIGH_SPEED_DATA,
            enabled
        )
        if (!success) {
            // A launch is needed because showing the snackbar suspends, while this callback does
            // not.
            scope.launch { HighSpeedDataErrorSnackbar(state)(this) }
        }
    }
}
