/*
 * Factory lambda for the network reachability view model; it wires reachability changes to a
 * NetworkReachabilityStatusChanged callback bound to the same context and scaffold state.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel

internal class NetworkReachabilityViewModelFactory(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (CreationExtras) -> WFNetworkReachabilityViewModel {

    /**
     * CreationExtras is not read; each call builds a new view model and callback.
     */
    override fun invoke(viewModel: CreationExtras) = WFNetworkReachabilityViewModel(
        context,
        onNetworkReachabilityChanged = NetworkReachabilityStatusChanged(context, scaffoldState)
    )

}
