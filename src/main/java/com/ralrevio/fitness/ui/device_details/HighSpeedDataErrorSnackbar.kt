/*
 * Shows a short error-typed snackbar titled "Failed to send command" on the device details
 * scaffold's snackbar host; callers launch it from a coroutine because the call suspends.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import kotlinx.coroutines.CoroutineScope

internal class HighSpeedDataErrorSnackbar(private val state: WFDeviceDetailsViewState)  {
    suspend operator fun invoke(scope: CoroutineScope) {
        state.scaffoldState.snackbarHostState.showSnackbar(
            title = "Failed to send command",
            type = WFSnackBarType.ERROR,
            duration = SnackbarDuration.Short
        )
    }
}
