/*
 * Keyboard-action callback that ignores its scope and moves focus rightward.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal class MoveFocusRight(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // The Boolean result is dropped, so having no focus target to the right does nothing.
        focusManager.moveFocus(FocusDirection.Right)
    }
}
