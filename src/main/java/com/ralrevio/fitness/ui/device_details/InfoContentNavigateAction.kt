/*
 * Click handler that opens a guides screen for the current sensor, picking the destination by
 * product type and passing the view model's sensorId as the navigation argument.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class InfoContentNavigateAction(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        // KICKR ROLLR has its own set of guides
        if (viewModel.sensor.productType === ProductType.WAHOO_KICKR_ROLLR) {
            navController.navigate(
                WFNavHostDestination.KickrRollrGuides,
                WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
            )
        } else {
            // Every product type other than WAHOO_KICKR_ROLLR lands here, so any other sensor also
            // gets KickrGuides; both branches pass the same SensorIdArg.
            navController.navigate(
                WFNavHostDestination.KickrGuides,
                WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
            )
        }
    }
}
