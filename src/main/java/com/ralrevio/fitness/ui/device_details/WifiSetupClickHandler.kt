/*
 * Handles a tap on the Wi-Fi setup entry: it tracks a StdAnalyticsEvent_WiFiSetup for the view
 * model's sensor, then navigates to WifiSelect with that sensor's id as the argument.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController

import com.ralrevio.fitness.analytics.StdAnalyticsEvent_WiFiSetup
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager

class WifiSetupClickHandler(
    private val viewModel: WFNetworkStatusViewModel,
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        // The event is tracked before navigating, and viewModel.sensor is read at click time.
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_WiFiSetup(
                viewModel.sensor,
                false
            )
        )

        navController.navigate(
            WFNavHostDestination.WifiSelect,
            WFNavHostDestinationArgs.SensorIdArg(viewModel.sensor.sensorId)
        )
    }
}
