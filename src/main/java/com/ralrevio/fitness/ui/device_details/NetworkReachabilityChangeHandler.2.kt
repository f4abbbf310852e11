package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.material.ScaffoldState
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

/**
 * Adapts reachability changes to a (Boolean) -> Unit listener. It keeps the Context for as long as
 * the handler is referenced.
 */
internal class NetworkReachabilityChangeHandler(
        private val context: Context,
        private val scaffoldState: ScaffoldState,
) : (isReachable: Boolean) -> Unit {
    override fun invoke(isReachable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(
                context = context,
                snackbarHostState = scaffoldState.snackbarHostState,
                isReachable = isReachable,
        )
    }
}
