/*
 * Shows a short error-type snackbar with the not-available text on the scaffold's snackbar host.
 * The text is read from the activity's resources.
 */
package com.ralrevio.fitness.ui.view

import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R

internal class NotAvailableSnackbar(
    private val scaffoldState: ScaffoldState,
    private val activity: ComponentActivity
) {

    /**
     * This is a suspend call, so callers must run it from a coroutine.
     */
    suspend fun show() = scaffoldState.snackbarHostState.showSnackbar(
        title = activity.getString(R.string.Not_available),
        type = WFSnackBarType.ERROR,
        duration = SnackbarDuration.Short
    )
}
