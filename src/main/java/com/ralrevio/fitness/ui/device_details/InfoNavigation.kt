/*
 * Navigates to the device info destination, passing the view model's sensor id as the destination
 * argument.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class InfoNavigation(
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel
) : () -> Unit {
    /**
     * The sensor id is read each time this runs, not when the object is built.
     */
    override fun invoke() {
        navController.navigate(
            destination = WFNavHostDestination.DeviceInfo,
            args = WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId),
        )
    }
}
