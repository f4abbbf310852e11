/*
 * Runs when the user submits the KICKR bike-fit URL field from the keyboard. It dismisses the
 * keyboard, drops focus, then sends the field's current text to WFMFEUtils.overrideMFEUrl under
 * MFEType.KICKR_BIKE_FIT.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ralrevio.fitness.utils.WFMFEUtils

internal class KickrBikeFitSubmitAction constructor(
    private val  keyboardController: SoftwareKeyboardController?,
    private val  focusManager: FocusManager,
    private val  context: Context,
    private val  kickrBikeFitUrlState: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    /**
     * The scope argument is ignored. The outcome depends only on kickrBikeFitUrlState's value when
     * this runs.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // Hide the kb then clear focus
        keyboardController?.hide()
        focusManager.clearFocus()
        // An empty field sends null instead of "", while any other text, even spaces, is sent as
        // typed.
        if(kickrBikeFitUrlState.value.isEmpty()) {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.KICKR_BIKE_FIT, null)
        } else {
            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.KICKR_BIKE_FIT, kickrBikeFitUrlState.value)
        }

    }

}
