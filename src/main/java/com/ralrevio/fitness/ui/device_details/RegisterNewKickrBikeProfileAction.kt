/*
 * Registers a new bike profile config for the current sensor's product type with the
 * StdKickrBikeManager singleton, then opens the profile editor on it in create mode.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.kickr.StdKickrBikeManager

internal class RegisterNewKickrBikeProfileAction(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController,
) : Function0<Unit> {

    override fun invoke() {
        val sensor = viewModel.sensor
        // falls back to product id 32 when the sensor's product type is unknown
        val productType = CruxWahooProductTypeUtils.fromProductType(sensor.productType)?.toInt() ?: 32

        // A null result from registration ends the action with no navigation; a config whose id is
        // null is passed as an empty configId.
        StdKickrBikeManager.get().registerNewProfileCfg(productType)?.let { cfg ->
            navController.navigate(WFNavHostDestination.KickrBikeProfile, WFNavHostDestinationArgs.KickrBikeProfile(sensorId = viewModel.sensorId, configId = cfg.id ?: "", isCreatingNew = true))
        }
    }
}
