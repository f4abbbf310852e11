package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController

import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

/** This class represents the behaviour for navigating to the climb info screen via the device details screen. */
internal class ClimbInfoNavigation(
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel,
) : () -> Unit {
    /**
     * The sensor id is read from the view model when the click happens, not when this object is
     * built.
     */
    override fun invoke() {
        navController.navigate(
            WFNavHostDestination.ClimbInfo,
            WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId),
        )
    }
}
