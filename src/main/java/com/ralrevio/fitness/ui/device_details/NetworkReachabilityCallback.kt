/*
 * Adapts a connectivity change into a call to WFNetworkReachabilityStatusHandler, handing it the
 * scaffold's snackbar host and the context of this screen.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler

internal class NetworkReachabilityCallback(
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : (@ParameterName(name = "isDeviceOnline") Boolean) -> Unit {
    override fun invoke(isDeviceOnline: Boolean) {
                        // isDeviceOnline is forwarded unchanged as isNetworkReachable.
                        WFNetworkReachabilityStatusHandler.onChanged(
                            context = context,
                            snackbarHostState = scaffoldState.snackbarHostState,
                            isNetworkReachable = isDeviceOnline
                        )
                    
    }
}
