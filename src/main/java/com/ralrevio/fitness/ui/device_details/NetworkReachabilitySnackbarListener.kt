/*
 * Passes each reachability change to WFNetworkReachabilityStatusHandler.onChanged, using the
 * activity as context and the scaffold's snackbar host for any message.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class NetworkReachabilitySnackbarListener(
    private val activity: ComponentActivity,
    private val scaffoldState: ScaffoldState,
) : (Boolean) -> Unit {

    override fun invoke(isAvailable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(activity, scaffoldState.snackbarHostState, isAvailable)
    }
}
