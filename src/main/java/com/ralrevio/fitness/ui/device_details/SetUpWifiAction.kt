/*
 * Starts Wi-Fi setup for the view model's sensor. It records an analytics event, then navigates
 * the nav host to the Wi-Fi selection destination, passing the sensor id as the argument.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController

import com.ralrevio.fitness.analytics.StdAnalyticsEvent_WiFiSetup
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager

internal class SetUpWifiAction(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController,
) : (() -> Unit) {

    override fun invoke() {
        // Tracking comes before navigation, so each call records exactly one event before the
        // screen changes.
        StdAnalyticsManager.trackEvent(StdAnalyticsEvent_WiFiSetup(viewModel.sensor, true))
        // The destination receives only the sensor id, wrapped in SensorIdArg, not the sensor
        // object.
        navController.navigate(
            destination = WFNavHostDestination.WifiSelect,
            args = WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
        )
    }
}
