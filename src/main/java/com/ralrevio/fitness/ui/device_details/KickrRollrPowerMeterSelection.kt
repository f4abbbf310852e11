/*
 * Builds the callback used when the trainer's power meter choice changes. With confirmation it
 * navigates to the power meter selection screen for this sensor id; otherwise it calls
 * sendAutoPowerMeter on the view model's kickrRollr.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

@Composable
internal fun KickrRollrPowerMeterSelection(
    navController: NavHostController,
    viewModel: WFSensorViewModel,
): kotlin.Function1<Boolean, kotlin.Unit> {

    // Keyed on navController and viewModel, so recompositions get the same lambda instance until
    // either of them changes.
    return remember(navController, viewModel) {
        { showConfirmation: Boolean ->
            if (showConfirmation) {
                navController.navigate(
                    WFNavHostDestination.KickrRollrSelectPm,
                    WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
                )
            } else {
                viewModel.kickrRollr.sendAutoPowerMeter()
            }
        }
    }
}
