/*
 * Passes each reachability change, with the context and the given scaffold's snackbar host, to
 * WFNetworkReachabilityStatusHandler.onChanged for user feedback.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class ManualZeroNetworkReachabilityListener(
    private val context: Context,
    private val scaffoldState: ScaffoldState,
) : (Boolean) -> Unit {

    override fun invoke(isAvailable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isAvailable)
    }
}
