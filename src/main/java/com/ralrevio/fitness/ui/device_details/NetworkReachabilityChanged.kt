/*
 * Adapts a Boolean reachability callback into a call to the reachability status handler, passing
 * along the stored context and the scaffold's snackbar host state.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.material.ScaffoldState
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

/**
 * Forwards network reachability changes to the snackbar handler.
 */
internal class NetworkReachabilityChanged(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (Boolean) -> Unit {
    /**
     * The flag is passed through unchanged, and nothing here filters repeated values, so each
     * invocation reaches the handler.
     */
    override fun invoke(unreachable: Boolean) {
        WFNetworkReachabilityStatusHandler.onChanged(
            context,
            scaffoldState.snackbarHostState,
            unreachable
        )
    }
}
