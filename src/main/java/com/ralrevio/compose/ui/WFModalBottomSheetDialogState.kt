/*
 * Wraps a Material SheetState, exposing its visibility and hiding it either as a suspend call or
 * launched in a given scope.
 */
package com.ralrevio.compose.ui

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WFModalBottomSheetDialogState(
    val sheetState: SheetState
) {
    val isVisible: Boolean
        get() = sheetState.isVisible

    suspend fun hide() {
        sheetState.hide()
    }

    /**
     * invokeOnCompletion runs completion after hide ends, even if the job is cancelled or fails.
     */
    fun hide(scope: CoroutineScope, completion: () -> Unit = {}) {
        scope.launch {
            hide()
        }.invokeOnCompletion { completion() }
    }
}
