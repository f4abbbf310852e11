/*
 * Watches the configuration's orientation and hides the workout profile selection modal whenever a
 * value arrives while it is open.
 */
package com.ralrevio.fitness.ui.activity

import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

class ResetProfileModalOnOrientationChange(
    private val configuration: Configuration,
    private val isShowingWorkoutProfileSelectionModal: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // The first value arrives at once, so an already open modal is also hidden; collect
        // suspends until cancelled.
        snapshotFlow { configuration.orientation }
            .collect {
                if (isShowingWorkoutProfileSelectionModal.value) {
                    // Hide the profile selection modal whenever the orientation changes
                    isShowingWorkoutProfileSelectionModal.value = false
                }
            }
    }
}
