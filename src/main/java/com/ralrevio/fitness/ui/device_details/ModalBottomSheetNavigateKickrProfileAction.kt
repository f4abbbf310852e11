/*
 * Closes the sheet without a delete request, then navigates to the bike profile editor for an
 * existing config on the view model's sensor.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class ModalBottomSheetNavigateKickrProfileAction(
    private val onDismissRequest: (delete: Boolean) -> Unit,
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel,
    private val cfg: CruxKickrBikeProfileCfg,
) : Function0<Unit> {

    override fun invoke() {
        onDismissRequest(false)
        // A null config id is sent as an empty string, and isCreatingNew is false, unlike the
        // new-profile path, which passes true.
        navController.navigate(WFNavHostDestination.KickrBikeProfile, WFNavHostDestinationArgs.KickrBikeProfile(sensorId = viewModel.sensorId, configId = cfg.id ?: "", isCreatingNew = false))
    }
}
