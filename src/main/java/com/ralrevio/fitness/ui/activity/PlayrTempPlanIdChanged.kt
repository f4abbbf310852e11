package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

/**
 * onValueChange handler of the temporary plan id text field:
 * stores the typed text in the given state.
 */

internal class PlayrTempPlanIdChanged(
    private val tempPlanId: MutableState<String>
) : (String) -> Unit {

    /**
     * Updates only the state; WFPlayrManager gets the id from the Done handler, not on each
     * keystroke.
     */
    override fun invoke(value: String) {
        WFDeveloperActivity.setPlayrTempPlanId(tempPlanId, value)
    }
}
