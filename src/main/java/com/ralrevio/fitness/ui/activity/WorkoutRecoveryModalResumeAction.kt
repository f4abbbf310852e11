/*
 * Clears the recovery modal in the view model, then opens the player activity when either flag is
 * set.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel

class WorkoutRecoveryModalResumeAction(
    private val viewModel: WFMainActivityViewModel,
    private val resumeWorkout: Boolean,
    private val saveWorkout: Boolean,
    private val activity: WFMainActivity,
) : () -> Unit {

    override operator fun invoke() {
        viewModel.dismissWorkoutRecoveryModal()
        // With both flags false nothing launches; resumeWorkout alone launches with saveWorkout
        // false.
        if (resumeWorkout || saveWorkout) {
            WFPlayrActivity.launch(activity, WFPlayrActivity.Companion.LaunchParams(saveWorkout))
        }
    }


}
