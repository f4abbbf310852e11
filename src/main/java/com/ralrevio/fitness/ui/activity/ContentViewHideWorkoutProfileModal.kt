/*
 * A no-argument callback that hides the workout profile selection modal by setting its shared flag
 * to false.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class ContentViewHideWorkoutProfileModal(
    private val isShowingWorkoutProfileSelectionModal: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowingWorkoutProfileSelectionModal.value = false
    }
}
