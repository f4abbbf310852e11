/*
 * Hides the info bottom sheet in the given coroutine scope and hands the sheet a
 * TopAppBarDismissAction as its completion, so the info-modal flag is cleared through that
 * completion rather than directly here.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState

import kotlinx.coroutines.CoroutineScope

internal class TopAppBarSheetHideAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val isShowingInfoModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                        sheetState.hide(
                            scope = scope,
                            completion = TopAppBarDismissAction(isShowingInfoModal),
                        )
                    
    }
}
