/*
 * Reachability callback that hands each change, with the context and the scaffold's snackbar host
 * state, to WFNetworkReachabilityStatusHandler, the host state being the one WFSnackBarHost
 * renders.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.material.ScaffoldState
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class NetworkReachabilityStatusChanged(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (Boolean) -> Unit {

    override fun invoke(isReachable: Boolean) = WFNetworkReachabilityStatusHandler.onChanged(
        context, scaffoldState.snackbarHostState, isReachable
    )

}
