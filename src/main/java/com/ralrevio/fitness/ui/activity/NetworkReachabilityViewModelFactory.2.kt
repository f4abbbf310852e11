package com.ralrevio.fitness.ui.activity

import android.content.Context

import androidx.compose.material.ScaffoldState
import androidx.lifecycle.viewmodel.CreationExtras

import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel

/**
 * Creates the [WFNetworkReachabilityViewModel] for network reachability
 */
class NetworkReachabilityViewModelFactory constructor(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : Function1<CreationExtras, WFNetworkReachabilityViewModel> {
    /**
     * extras is unused. Each view model gets a new listener bound to the same context and
     * scaffoldState, so its messages reach this screen.
     */
    override operator fun invoke(extras: CreationExtras): WFNetworkReachabilityViewModel =
        WFNetworkReachabilityViewModel(
            context,
            onReachabilityChanged = NetworkReachabilityChangeListener(context, scaffoldState)
        )
}
