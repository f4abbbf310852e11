package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

/**
 * Wraps the context and scaffold so callers pass only the reachability flag when it changes.
 */
internal class NetworkReachabilityChangeHandler(
    private val context: Context,
    private val scaffoldState: ScaffoldState
): (Boolean) -> Unit {
    override operator fun invoke(reachable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(
            context, scaffoldState.snackbarHostState, reachable
        )
    }
}
