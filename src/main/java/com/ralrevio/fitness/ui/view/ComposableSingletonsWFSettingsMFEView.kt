/*
 * Supplies one composable lambda that renders the snackbar host state it receives through
 * WFSnackBarHost, so snackbars posted to that state appear.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

import com.ralrevio.compose.ui.WFSnackBarHost

internal object `ComposableSingletons$WFSettingsMFEViewKt` {
    internal val lambda_1: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        WFSnackBarHost(hostState = snackbarHostState)
    }
}
