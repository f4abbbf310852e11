/*
 * Keeps one snackbar-host lambda that forwards the SnackbarHostState it receives to
 * WFSnackBarHost. The lambda is created on first read and reused after that.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

import com.ralrevio.compose.ui.WFSnackBarHost

@kotlin.Suppress("FunctionName")
internal object `ComposableSingletons$WFHistoryTabViewKt` {
    private var snackbarHostLambda: (@Composable (SnackbarHostState) -> Unit)? = null

    internal val lambda_1: @Composable (SnackbarHostState) -> Unit
        get() {
            if (snackbarHostLambda == null) {
                // The state arrives as a parameter instead of being captured, so one cached lambda
                // serves any host state.
                snackbarHostLambda = { snackbarHostState: SnackbarHostState ->
                    WFSnackBarHost(hostState = snackbarHostState)
                }
            }
            return snackbarHostLambda!!
        }
}
