/*
 * Works as a (Boolean) -> Unit callback: each reachability change is forwarded, with the context
 * and the scaffold's snackbar host state, to WFNetworkReachabilityStatusHandler.onChanged.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class NetworkReachabilityChangeHandler(
    private val context: Context,
    private val scaffoldState: ScaffoldState,
) : Function1<Boolean, Unit> {
    override fun invoke(isReachable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(
            context,
            scaffoldState.snackbarHostState,
            isReachable
        )
    }
}
