/*
 * Shows a short error snackbar with the offline title and subtitle strings when told the network
 * is unreachable, and does nothing when it becomes reachable.
 */
package com.ralrevio.fitness.utils

import android.content.Context
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WFNetworkReachabilityStatusHandler {
    fun onChanged(
        context: Context,
        snackbarHostState: SnackbarHostState,
        isNetworkReachable: Boolean
    ) {
        if (!isNetworkReachable) {
            // Runs the snackbar call in a new coroutine on the main dispatcher with its own scope,
            // so onChanged returns at once and no caller lifecycle cancels it.
            CoroutineScope(Dispatchers.Main).launch {
                snackbarHostState.showSnackbar(
                    title = context.getString(R.string.app_offline_title),
                    message = context.getString(R.string.device_offline_subtitle),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }
}
