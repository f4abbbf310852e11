/*
 * A no-argument callback that launches the bottom sheet's hide in the given scope and then sets
 * both device management flags to false.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ContentViewSheetHideLauncher(
    private val scope: CoroutineScope,
    private val sheetState: WFModalBottomSheetDialogState,
    private val isShowingDeviceManagementInitial: MutableState<Boolean>,
    private val isShowingDeviceManagement: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion {
            isShowingDeviceManagementInitial.value = false
            isShowingDeviceManagement.value = false
        }
    }
}
