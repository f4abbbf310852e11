/*
 * Shows a short error snackbar with a localized not-supported message on the given scaffold.
 * Because the function suspends, it must be called from a coroutine.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R

internal suspend fun showNotSupportedSnackbar(
        scaffoldState: ScaffoldState,
        context: Context,
) {
    // The message is looked up from the given context at each call.
    scaffoldState.snackbarHostState.showSnackbar(
            title = context.getString(R.string.ff_error_not_supported),
            type = WFSnackBarType.ERROR,
            duration = SnackbarDuration.Short,
    )
}
