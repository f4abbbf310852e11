/*
 * Provides a no-argument callable that routes the sensor's Dircon/Wi-Fi entry to a screen, passing
 * the sensor id as the argument. It reads every State at invoke time, not at construction, so each
 * call uses the current values. It may also log a Wi-Fi setup start first.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_WiFiSetup
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager

internal class DirconNavigateAction(
    private val navController: NavHostController,
    private val viewModel: WFSensorViewModel,
    private val hasDircon: State<Boolean>,
    private val wifiStatus: State<BoltWifi.BWifiStatus?>,
    private val hasWifiConnected: State<Boolean>,
) : () -> Unit {

    override fun invoke() {
        if (hasDircon.value) {
            navController.navigate(WFNavHostDestination.NetworkInfo,
                WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId),
            )
        } else {
            // The event fires only when a Wi-Fi status is known and Wi-Fi is not connected. A null
            // status skips tracking, but navigation still happens.
            if (wifiStatus.value != null && !hasWifiConnected.value) {
                // Track the start of the Wi-Fi setup
                StdAnalyticsManager.trackEvent(StdAnalyticsEvent_WiFiSetup(viewModel.sensor, true))
            }

            navController.navigate(WFNavHostDestination.WifiSelect,
                WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId),
            )
        }
    }
}
