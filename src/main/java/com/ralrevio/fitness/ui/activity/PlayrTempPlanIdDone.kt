package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

import com.ralrevio.fitness.manager.WFPlayrManager

/**
 * onDone handler of the temporary plan id text field:
 * moves focus to the next field and hands the plan id to [WFPlayrManager].
 */

internal class PlayrTempPlanIdDone(
    private val focusManager: FocusManager,
    private val tempPlanId: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // Focus moves to the next field instead of the keyboard being hidden. The manager gets the
        // state's text as it stands when Done is pressed.
        focusManager.moveFocus(FocusDirection.Down)
        WFPlayrManager.get().tempPlanId = WFDeveloperActivity.playrTempPlanId(tempPlanId)
    }
}
