/*
 * Handles the keyboard submit action for the history URL field by hiding the soft keyboard,
 * clearing focus, and then passing the typed text to WFMFEUtils.overrideMFEUrl for
 * MFEType.HISTORY.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ralrevio.fitness.utils.WFMFEUtils

internal class HistorySubmitAction constructor(
    private val  keyboardController: SoftwareKeyboardController?,
    private val  focusManager: FocusManager,
    private val  context: Context,
    private val  historyUrlState: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // Hide the kb then clear focus
        keyboardController?.hide()
        // The keyboard controller may be null, so the keyboard may not be hidden, but focus is
        // cleared either way.
        focusManager.clearFocus()
        // Only an exactly empty string becomes null. Whitespace-only text such as " " is passed
        // through unchanged.
        if(historyUrlState.value.isEmpty()) {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.HISTORY, null)
        } else {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.HISTORY, historyUrlState.value)
        }

    }

}
