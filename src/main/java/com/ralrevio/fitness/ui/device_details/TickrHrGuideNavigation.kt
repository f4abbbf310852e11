/*
 * A click handler that decides where the heart rate guide leads each time it runs. If the sensor
 * is connected and exposes an activities processor, it goes to the in-app activities screen for
 * that sensor. Otherwise it opens a help article in a custom tab.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri
import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdTickrxActivitiesProcessor

internal class TickrHrGuideNavigation(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController,
    private val context: Context
) : () -> Unit {
    /**
     * Both checks run on every invocation. A sensor that connects or disconnects after this object
     * is built takes the other branch on the next tap.
     */
    override fun invoke() {
        // if the tickr-x is connected, then navigate to activities screen.
        // otherwise, open the support article.
        if (viewModel.sensor.isConnected
            && viewModel.sensor.getProcessor(StdTickrxActivitiesProcessor::class.java) != null
        ) {
            // The sensor id is passed as the destination argument and identifies which sensor the
            // activities screen is opened for.
            navController.navigate(
                WFNavHostDestination.TickrXActivities,
                WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
            )
        } else {
            WFIntentLauncher.launchCustomChromeTab(
                context,
                Uri.parse("https://helpdesk.example/hc/en-us/articles/204281454")
            )
        }
    }
}
