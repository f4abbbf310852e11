package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

/**
 * onValueChange handler of the temporary workout id text field:
 * stores the typed text in the given state.
 */

internal class PlayrTempWorkoutIdChanged(
    private val tempWorkoutId: MutableState<String>
) : (String) -> Unit {

    /**
     * Updates only the state; WFPlayrManager gets the id from the Done handler, not on each
     * keystroke.
     */
    override fun invoke(value: String) {
        WFDeveloperActivity.setPlayrTempWorkoutId(tempWorkoutId, value)
    }
}
