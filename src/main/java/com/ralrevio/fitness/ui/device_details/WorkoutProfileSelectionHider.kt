/*
 * Zero-argument function object that writes false into the shared showWorkoutProfileSelection
 * state on every call.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class WorkoutProfileSelectionHider(private val showWorkoutProfileSelection: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showWorkoutProfileSelection.value = false
    }

}
