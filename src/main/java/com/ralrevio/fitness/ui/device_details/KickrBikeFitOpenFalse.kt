/*
 * Serves as a no-argument click callback that opens the bike fit destination with showFitResults
 * set to false. Offline, it does not navigate and instead launches a coroutine in the supplied
 * scope to show a short error snackbar through the scaffold's snackbar host. The context is used
 * for both the connectivity check and the message text.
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
internal class KickrBikeFitOpenFalse(
    private val context: Context,
    private val navController: NavHostController,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
) : () -> Unit {
    override fun invoke() {
        // Connectivity is checked on every invocation rather than at construction, so the branch
        // follows the state at the moment of the tap.
        if (NetworkChecker.isNetworkAvailable(context)) {
            // The same route as KickrBikeFitOpenTrue, but with showFitResults = false. Both ids are
            // read from the view model at click time.
            navController.navigate(
                WFNavHostDestination.KickrBikeFit,
                WFNavHostDestinationArgs.KickrBikeFit(
                    sensorId = viewModel.sensor.sensorId,
                    configId = viewModel.configId,
                    showFitResults = false
                )
            )
        } else {
            // The snackbar call runs inside a coroutine launched in scope, so invoke returns at
            // once without waiting for it.
            scope.launch {
                // The message text is looked up from context when the tap happens, and the
                // snackbar uses the error style.
                scaffoldState.snackbarHostState.showSnackbar(
                    context.getString(R.string.bxca_dialog_message_check_connection_try_again),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }
}
