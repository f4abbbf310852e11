/*
 * Serves as a no-argument click callback that opens the bike fit destination with showFitResults
 * set to true. When no network is available, it skips navigation and launches a coroutine in the
 * supplied scope to show a short error snackbar through the scaffold's snackbar host. The same
 * context drives both the connectivity check and the message lookup.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.navigation.NavHostController
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* Opens the KICKR BIKE fit screen, or shows a snackbar when offline */
internal class KickrBikeFitOpenTrue(
    private val context: Context,
    private val navController: NavHostController,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
) : () -> Unit {
    override fun invoke() {
        // Availability is tested anew each time the callback runs, so a connection restored after
        // construction is picked up on the next tap.
        if (NetworkChecker.isNetworkAvailable(context)) {
            // The only difference from KickrBikeFitOpenFalse is showFitResults = true. Both ids are
            // read from the view model at click time.
            navController.navigate(
                WFNavHostDestination.KickrBikeFit,
                WFNavHostDestinationArgs.KickrBikeFit(
                    sensorId = viewModel.sensor.sensorId,
                    configId = viewModel.configId,
                    showFitResults = true
                )
            )
        } else {
            // Launching in scope keeps the snackbar off the click path, and invoke returns
            // immediately.
            scope.launch {
                // Shows the check-connection message as a short error snackbar, with its text
                // resolved from context at click time.
                scaffoldState.snackbarHostState.showSnackbar(
                    context.getString(R.string.bxca_dialog_message_check_connection_try_again),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }
}
