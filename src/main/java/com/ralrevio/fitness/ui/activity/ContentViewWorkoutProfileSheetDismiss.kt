package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

import com.ralrevio.fitness.manager.WFPlayrManager

/**
 * A no-argument callback that hides the workout profile selection modal, then calls
 * updatePlayrWorkoutProfile on the WFPlayrManager instance from get().
 */
internal class ContentViewWorkoutProfileSheetDismiss(
    private val isShowingWorkoutProfileSelectionModal: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowingWorkoutProfileSelectionModal.value = false
        WFPlayrManager.get().updatePlayrWorkoutProfile()
    }
}
