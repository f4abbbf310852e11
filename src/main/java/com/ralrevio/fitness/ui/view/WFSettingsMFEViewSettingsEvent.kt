/*
 * Shares a route by id away from the main thread and tells the user through the scaffold's
 * snackbar host when sharing fails. The function returns whatever the IO block yields.
 */
package com.ralrevio.fitness.ui.view

import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFIntentLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shares the route on the IO dispatcher and shows an error snackbar on the main thread if it fails.
 */
internal suspend fun onSettingsEvent(
    activity: ComponentActivity,
    id: Long,
    scaffoldState: ScaffoldState
) =
    withContext(Dispatchers.IO) {
        // shareRoute signals failure by returning false. A true result ends the call without
        // showing anything.
        if (!WFIntentLauncher.shareRoute(activity, id)) {
            // Switches back to the main dispatcher for the UI call, since the surrounding block
            // runs on IO.
            withContext(Dispatchers.Main) {
                scaffoldState.snackbarHostState.showSnackbar(
                    title = activity.getString(R.string.Looks_like_something_went_wrong_Please_try_again),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }
