package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState

import kotlinx.coroutines.CoroutineScope

/**
 * Hides the bottom sheet and clears the info modal flag once it is hidden.
 */
internal class HideSheetAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val isShowingInfoModal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A new callback is built on every call; it only clears the flag and leaves the sheet
        // alone.
        sheetState.hide(scope, HideInfoModalAction(isShowingInfoModal))
    }
}
