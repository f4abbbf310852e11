package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

/**
 * Forwards network reachability changes to the scaffold's snackbar host.
 */
internal class NetworkReachabilityChangeHandler(
    private val context: Context,
    private val scaffoldState: ScaffoldState,
) : (Boolean) -> Unit {
    override fun invoke(isReachable: Boolean) {
        // The host is read from the scaffold state on each call, never cached, so changes reach
        // that scaffold's snackbars.
        WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isReachable)
    }
}
