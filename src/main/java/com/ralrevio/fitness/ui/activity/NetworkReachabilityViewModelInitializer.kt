/*
 * Provides a view-model factory function that builds the network-reachability view model from a
 * context and a scaffold state. Each reachability change it reports is forwarded to the status
 * handler together with the scaffold's snackbar host.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context

import androidx.compose.material.ScaffoldState
import androidx.lifecycle.viewmodel.CreationExtras

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel

internal class NetworkReachabilityViewModelInitializer(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (CreationExtras) -> WFNetworkReachabilityViewModel {
    /**
     * The creation extras are ignored; every call builds a new view model that captures the same
     * context and scaffold state.
     */
    override fun invoke(extras: CreationExtras): WFNetworkReachabilityViewModel =
        WFNetworkReachabilityViewModel(
            context = context,
            onNetworkReachabilityChanged = { reachable ->
                WFNetworkReachabilityStatusHandler
                    .onChanged(
                        context = context,
                        snackbarHostState = scaffoldState.snackbarHostState,
                        isNetworkReachable = reachable
                    )
            }
        )
}
