/*
 * No-argument callback that only tells the view model to dismiss the workout recovery modal.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel

class WorkoutRecoveryModalDismiss(
    private val viewModel: WFMainActivityViewModel,
) : () -> Unit {

    override operator fun invoke() {
        viewModel.dismissWorkoutRecoveryModal()
    }


}
