/*
 * Holds a single snackbar host lambda for the power meter selection view, forwarding its
 * SnackbarHostState to WFSnackBarHost.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

import com.ralrevio.compose.ui.WFSnackBarHost

@Suppress("ktlint:standard:class-naming")
object `ComposableSingletons$WFKickrRollrSelectPmViewKt` {
    /**
     * Because this is an object val, the lambda is built once and reused.
     */
    internal val `lambda-1`: @Composable (SnackbarHostState) -> Unit =
        {
            WFSnackBarHost(hostState = it)
        }
}
