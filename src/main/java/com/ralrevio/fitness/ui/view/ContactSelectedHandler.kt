/*
 * Adds the chosen contact to live tracking through the settings manager when an email came with
 * it. It then hides the sheet and clears the prompt state once the sheet is hidden.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.MutableState
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.mfe.settings.SettingsManager
import kotlinx.coroutines.CoroutineScope

private class ContactSelectedHandler(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val settingsManager: SettingsManager,
    private val selectContactEmailPromptInfo: MutableState<SelectContactEmailPromptInfo?>
): (String, String?) -> Unit {

    override fun invoke(displayName: String, email: String?) {
        // A null email skips the add, but the sheet still hides and the prompt is still cleared.
        if (email != null)
            addContactToLiveTrack(settingsManager, displayName, email)

        sheetState.hide(scope) { selectContactEmailPromptInfo.value = null }
    }
}
