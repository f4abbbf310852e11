package com.ralrevio.fitness.ui.view

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R

/**
 * Shows a message to the user that the gallery functionality is not available.
 */
suspend fun showChoosePhotoPermissionsNotAvailable(scaffoldState: ScaffoldState, context: Context) {
    // The message comes from the given context at call time, so it uses that context's resources,
    // shown briefly as an error.
    scaffoldState.snackbarHostState.showSnackbar(
        title = context.getString(R.string.Gallery_feature_not_available),
        type = WFSnackBarType.ERROR,
        duration = SnackbarDuration.Short
    )
}
