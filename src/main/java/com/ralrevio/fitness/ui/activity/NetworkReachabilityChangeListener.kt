/*
 * Forwards each network reachability change to WFNetworkReachabilityStatusHandler, together with
 * the context and the scaffold's snackbar host.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

/**
 * The listener that handles network reachability changes
 */
class NetworkReachabilityChangeListener constructor(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : Function1<Boolean, Unit> {
    override operator fun invoke(isReachable: Boolean) {
        // Only the scaffold's snackbarHostState is passed on, not the whole scaffold state.
        WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isReachable)
    }
}
