/*
 * Forwards each reachability change, with the context and the snackbar host of the view state's
 * scaffold, to WFNetworkReachabilityStatusHandler.onChanged.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import com.ralrevio.fitness.ui.state.WFKickrClimbInfoViewState
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class ClimbNetworkReachabilityListener(
    private val context: Context,
    private val state: WFKickrClimbInfoViewState
) : (Boolean) -> Unit {

    override fun invoke(isAvailable: Boolean) {
        // The scaffold is read from state on every call rather than captured at construction.
        WFNetworkReachabilityStatusHandler.onChanged(context, state.scaffoldState.snackbarHostState, isAvailable)
    }
}
