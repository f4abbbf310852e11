/*
 * Keeps one shared composable lambda that draws a WFSnackBarHost bound to the SnackbarHostState
 * handed to it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

import com.ralrevio.compose.ui.WFSnackBarHost

internal object `ComposableSingletons$WFDeviceInfoViewKt` {
    internal val `lambda-1` : @Composable (SnackbarHostState) -> Unit = { it: SnackbarHostState ->
        WFSnackBarHost(
            hostState = it,
        )
    }
}
