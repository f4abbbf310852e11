package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class NetworkReachabilityChangeHandler(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (Boolean) -> Unit {
    override fun invoke(reachable: Boolean) {
        // Passes the scaffold's snackbar host so reachability changes surface on this screen.
        WFNetworkReachabilityStatusHandler.onChanged(
            context,
            scaffoldState.snackbarHostState,
            reachable
        )
    }

}
