/*
 * Keyboard action that moves focus one step down through the focus manager; the keyboard action
 * scope it receives is never used.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal class MoveFocusDownAction2(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        focusManager.moveFocus(FocusDirection.Down)
    }
}
