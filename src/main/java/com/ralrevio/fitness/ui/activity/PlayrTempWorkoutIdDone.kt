package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralrevio.fitness.manager.WFPlayrManager

/**
 * onDone handler of the temporary workout id text field:
 * hides the keyboard, clears focus and hands the workout id to [WFPlayrManager].
 */

internal class PlayrTempWorkoutIdDone(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val tempWorkoutId: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // A null controller only skips hiding the keyboard; focus is still cleared and the id
        // still reaches the manager. Unlike the plan id field, editing ends here.
        keyboardController?.hide()
        focusManager.clearFocus()
        WFPlayrManager.get().tempWorkoutId = WFDeveloperActivity.playrTempWorkoutId(tempWorkoutId)
    }
}
