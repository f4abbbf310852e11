/*
 * Hides the bottom sheet and sets the modal flag to false once it is hidden. It also launches
 * onAvatarChanged with the settings manager and the chosen file in the same scope.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.MutableState
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.mfe.settings.SettingsManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ChangeAvatarFileHandler(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val isShowingChangeAvatarModal: MutableState<Boolean>,
    private val settingsManager: SettingsManager
) : (File) -> Unit {

    override fun invoke(file: File) {
        sheetState.hide(scope) { isShowingChangeAvatarModal.value = false }
        // This runs on its own, not inside the hide callback, so the avatar update does not wait
        // for the sheet to finish hiding.
        scope.launch { onAvatarChanged(settingsManager, file) }
    }
}
