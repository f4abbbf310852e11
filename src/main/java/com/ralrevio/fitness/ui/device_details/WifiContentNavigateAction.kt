/*
 * Builds the click handler for the Wi-Fi row, and the State values are read when the row is
 * clicked, not when the lambda is built. If a Wi-Fi status exists but no Wi-Fi connection is
 * reported, the handler records a new-setup analytics event and opens Wi-Fi selection. Otherwise,
 * including when the status is null, it opens network info, and both destinations receive the
 * sensor id.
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

@Suppress("FunctionName")
internal fun WifiContentNavigateAction(
    viewModel: WFSensorViewModel,
    navController: NavHostController,
    wifiStatus: State<BoltWifi.BWifiStatus?>,
    hasWifiConnected: State<Boolean>,
): () -> Unit = {
    if (wifiStatus.value != null && !hasWifiConnected.value) {
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_WiFiSetup(
                viewModel.sensor,
                isNewSetup = true
            )
        )
        navController.navigate(WFNavHostDestination.WifiSelect,
            WFNavHostDestinationArgs.SensorIdArg(
                viewModel.sensorId
            )
        )
    } else {
        navController.navigate(WFNavHostDestination.NetworkInfo,
            WFNavHostDestinationArgs.SensorIdArg(
                viewModel.sensorId
            )
        )
    }
}
