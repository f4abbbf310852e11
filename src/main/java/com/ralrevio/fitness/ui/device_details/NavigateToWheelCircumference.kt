/*
 * A zero-argument click action that navigates to the wheel circumference destination. It passes
 * the sensor id of the view model as the destination argument.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

class NavigateToWheelCircumference(
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel
) : () -> Unit {
    override fun invoke() {
        // The sensor id is read when the click fires, not when the action object is built.
        navController.navigate(WFNavHostDestination.WheelCircumference, WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId))
    }
}
