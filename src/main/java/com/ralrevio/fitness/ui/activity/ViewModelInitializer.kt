/*
 * Builds the main activity's view model and hands it four popup callbacks, each of which launches
 * a coroutine in the given scope and shows a typed snackbar through the scaffold's snackbar host.
 * The context, scope, scaffold state and activity are captured once in the constructor and shared
 * by every callback. The context also supplies each snackbar's localized text. Only the
 * view-workout callback reads the snackbar result, using it to open the activity details screen.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarResult
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ViewModelInitializer(
    private val context: Context,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
    private val activity: WFMainActivity
) : (CreationExtras) -> WFMainActivityViewModel {

    override fun invoke(creationExtras: CreationExtras): WFMainActivityViewModel {

        return WFMainActivityViewModel(
            context = context,
            showPopupWorkoutSyncStarted = {
                scope.launch {
                    // Launched in the scope so the callback returns at once while the snackbar
                    // call runs in a coroutine.
                    scaffoldState.snackbarHostState.showSnackbar(
                        type = WFSnackBarType.LOADING,
                        duration = SnackbarDuration.Short,
                        title = context.getString(R.string.Syncing_to_the_wahoo_cloud)
                    )
                }
            },
            showPopupViewWorkout = { workoutSummaryId ->
                scope.launch {
                    // The result tells whether the user tapped the action label; any other result
                    // leaves the user on the current screen.
                    val action = scaffoldState.snackbarHostState.showSnackbar(
                        type = WFSnackBarType.SUCCESS,
                        duration = SnackbarDuration.Short,
                        title = context.getString(R.string.routes_sync_complete),
                        action = context.getString(R.string.View)
                    )
                    if (action == SnackbarResult.ActionPerformed) {
                        // Opens the details screen for the workout summary id that the view model
                        // passed into this callback.
                        WFActivityDetailsActivity.launch(activity, workoutSummaryId)
                    }

                }
            },
            showPopupPushWorkoutError = {
                scope.launch {
                    // The upload-error and duplicate popups share type, duration and title, and
                    // differ only in their message text.
                    scaffoldState.snackbarHostState.showSnackbar(
                        type = WFSnackBarType.ERROR,
                        duration = SnackbarDuration.Short,
                        title = context.getString(R.string.ba_notif_Upload_Failed),
                        message = context.getString(R.string.system_health_check_sensor_contact_support)
                    )
                }
            },
            showPopupPushWorkoutDuplicate = {
                scope.launch {
                    scaffoldState.snackbarHostState.showSnackbar(
                        type = WFSnackBarType.ERROR,
                        duration = SnackbarDuration.Short,
                        title = context.getString(R.string.ba_notif_Upload_Failed),
                        message = context.getString(R.string.File_already_exists)
                    )
                }
            }
        )
    }
}
