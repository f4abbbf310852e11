/*
 * Holds one stored composable lambda that shows a snackbar host bound to whatever
 * SnackbarHostState it receives.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFSnackBarHost

object `ComposableSingletons$WFActivityDetailsActivityKt` {
    internal val lambda_1: @Composable (SnackbarHostState) -> Unit = { WFSnackBarHost(hostState = it) }
}
