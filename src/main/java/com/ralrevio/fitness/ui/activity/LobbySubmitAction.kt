/*
 * Acts as the keyboard submit handler for the lobby URL field. It hides the soft keyboard, clears
 * focus, and then overrides the LOBBY MFE URL with the field's current text.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ralrevio.fitness.utils.WFMFEUtils

internal class LobbySubmitAction constructor(
    private val  keyboardController: SoftwareKeyboardController?,
    private val  focusManager: FocusManager,
    private val  context: Context,
    private val  lobbyUrlState: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // Hide the kb then clear focus
        keyboardController?.hide()
        // Focus is cleared even when keyboardController is null and nothing is hidden.
        focusManager.clearFocus()
        // An empty value is sent as null. Text is not trimmed, so "  " counts as non-empty and is
        // sent.
        if(lobbyUrlState.value.isEmpty()) {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.LOBBY, null)
        } else {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.LOBBY, lobbyUrlState.value)
        }

    }

}
