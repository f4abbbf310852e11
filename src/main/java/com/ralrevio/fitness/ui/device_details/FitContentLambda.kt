/*
 * Builds the bike-fit section as an object passed where a composable lambda is expected. Each
 * recomposition reads isBikeFitCompletedState: false shows one button that starts a fit, and true
 * shows full and partial redo buttons. Every path navigates to the KickrBikeFit destination with
 * the view model's sensor id and config id, plus a flag that is false for a first fit or a full
 * redo and is the completed state for a partial redo. The first fit and the full redo check the
 * network first; offline, they show an error snackbar in the given scope instead.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds what the click handlers need outside composition: context for the network check and
 * strings, navController, viewModel for the ids, and scope with scaffoldState for the snackbar.
 */
internal class FitContentLambda(
    private val isBikeFitCompletedState: State<Boolean>,
    private val context: Context,
    private val navController: NavHostController,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading the value here subscribes this composable, so a change in the flag swaps the
        // one-button and two-button layouts.
        if (isBikeFitCompletedState.value) {
            //Show two options, redo and partial redo

            //Handle button click
            val onClick = ::onBikeFitCompletedButtonClick

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A full redo starts the fit anew, as a first fit does; a partial redo opens the
                // fit on its results.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = { onBikeFitMissingButtonClick() },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.bike_bfit_title_redo_full),
                        )
                    }
                )

                WFDivider()

                // The partial redo uses the method reference captured above, which navigates
                // directly without a network check.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = { onClick() },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.bike_bfit_title_redo_partial),
                        )
                    }
                )
            }
        } else {
            //Only show one option when no bike fit is completed

            //Handle button click
            val onClick = ::onBikeFitMissingButtonClick

            // Zero corner radius and empty content padding let the row item span the flat button
            // edge to edge.
            WFButton(
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(),
                onClick = { onClick() },
                content = {
                    WFIconTitleDetailItem(
                        title = stringResource(R.string.bike_bfit_title_do),
                    )
                }
            )
        }
    }

    /**
     * Handles user clicked on the bike fit option
     * Checks the network state before continuing on
     */
    private fun onBikeFitMissingButtonClick() {
        // Navigates only when the network is available, passing false as the third argument for
        // both the first fit and the full redo; offline, nothing navigates and a short error
        // snackbar asks the user to check the connection.
        if (NetworkChecker.isNetworkAvailable(context)) {
            //Start the bfit flow
            navController.navigate(destination = WFNavHostDestination.KickrBikeFit,
                args = WFNavHostDestinationArgs.KickrBikeFit(
                    viewModel.sensor.sensorId,
                    viewModel.configId,
                    false
                )
            )
        } else {
            //Show an error snack bar asking to check the connection
            scope.launch {
                // The click runs outside composition, so the snackbar call is started as a
                // coroutine in the supplied scope rather than inline.
                scaffoldState.snackbarHostState.showSnackbar(
                    title = context.getString(R.string.bxca_dialog_message_check_connection_try_again),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }

    /**
     * The button that calls this is composed only while the state is true, and the state is read
     * again at click time, so the flag passed is normally true.
     */
    private fun onBikeFitCompletedButtonClick() {
        navController.navigate(destination = WFNavHostDestination.KickrBikeFit,
            args = WFNavHostDestinationArgs.KickrBikeFit(
                viewModel.sensor.sensorId,
                viewModel.configId,
                isBikeFitCompletedState.value
            )
        )
    }
}
