/*
 * Click handler that navigates to the KickrRollrSelectPm destination, passing the view model's
 * sensorId so the target screen works on the same sensor.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class KickrRollrSelectPmAction(
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel,
) : Function0<Unit> {
    /**
     * sensorId is read at click time, not when the handler is built.
     */
    override fun invoke() {
        navController.navigate(
            WFNavHostDestination.KickrRollrSelectPm,
            WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
        )
    }
}
