/*
 * Callable that asks the sheet state to hide the modal bottom sheet within the supplied coroutine
 * scope.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import kotlinx.coroutines.CoroutineScope

internal class BottomSheetHideAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The dismiss callback is not called here directly; it is handed to hide, wrapped in a
        // BottomSheetDismissAction.
        sheetState.hide(scope, BottomSheetDismissAction(onDismissRequest))
    }
}
