/*
 * Receives the workout recovery sheet's two choices and hides the sheet through its state and
 * scope, handing over a WorkoutRecoveryModalResumeAction that carries both flags, the view model
 * and the activity.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.common.log.Log
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope

class WorkoutRecoveryModalAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val viewModel: WFMainActivityViewModel,
    private val activity: WFMainActivity,
) : (Boolean, Boolean) -> Unit {

    override operator fun invoke(resumeWorkout: Boolean, saveWorkout: Boolean) {
        // Logs both flags verbosely under the main activity's tag before the sheet is asked to
        // hide.
        Log.v("WFMainActivity", "WorkoutRecoveryModal", "resumeWorkout=$resumeWorkout", "saveWorkout=$saveWorkout")
        sheetState.hide(scope, WorkoutRecoveryModalResumeAction(
            viewModel =  viewModel,
            resumeWorkout = resumeWorkout,
            saveWorkout = saveWorkout,
            activity = activity))

    }


}
