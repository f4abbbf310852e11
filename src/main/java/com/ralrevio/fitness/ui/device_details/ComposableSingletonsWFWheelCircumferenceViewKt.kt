package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFSnackBarHost

/**
 * Representation of each lambdas used within <code>WFWheelCircumferenceView</code>
 */
object `ComposableSingletons$WFWheelCircumferenceViewKt` {

    /**
     * lambda-1 hosts the snackbar.
     *
     * @see <code>WFWheelCircumferenceView</code>
     */
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        WFSnackBarHost(
            hostState = snackbarHostState
        )
    }
}
