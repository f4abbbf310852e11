/*
 * A zero-argument click action that hides the modal sheet in the given coroutine scope. It passes
 * hide a completion that sets the shared LED-modal flag to false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import kotlinx.coroutines.CoroutineScope

class HideTickrLedModalSheet (
    private val sheetState: WFModalBottomSheetDialogState,
    private val coroutineScope: CoroutineScope,
    private val isShowingTickrLedModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        sheetState.hide(
            coroutineScope,
            completion = TickrLedModalDismissed(isShowingTickrLedModal)
        )
    }
}
