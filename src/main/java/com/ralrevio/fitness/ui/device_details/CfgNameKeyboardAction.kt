/*
 * Ends name editing by hiding the software keyboard, when a controller exists, and then clearing
 * focus.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal fun CfgNameKeyboardAction(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager
) {
    keyboardController?.hide()
    focusManager.clearFocus()
}
