/*
 * Suspending helper that shows a short error snackbar with the check-connection message on the
 * device details scaffold.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState

internal suspend fun showConnectionErrorSnackbar(
    state: WFDeviceDetailsViewState,
    activity: ComponentActivity
) {

    // The text comes from activity.getString because this runs outside composition, where
    // stringResource cannot be called.
    state.scaffoldState.snackbarHostState.showSnackbar(
        title = activity.getString(R.string.bxca_dialog_message_check_connection_try_again),
        type = WFSnackBarType.ERROR,
        duration = SnackbarDuration.Short
    )
}
