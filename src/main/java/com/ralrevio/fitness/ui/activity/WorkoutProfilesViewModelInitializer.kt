package com.ralrevio.fitness.ui.activity

import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel

/**
 * Ignores the creation extras and always builds the view model with isInPlayr = true.
 */
class WorkoutProfilesViewModelInitializer :
    Function1<CreationExtras, WFWorkoutProfilesViewModel> {
    override fun invoke(extras: CreationExtras): WFWorkoutProfilesViewModel {
        return WFWorkoutProfilesViewModel(isInPlayr = true)
    }
}
