/*
 * Hides the release notes bottom sheet through its dialog state in the given scope. It passes
 * HideReleaseNotesAction as the completion, so the shared flag is cleared through that callback
 * rather than directly here.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState

import kotlinx.coroutines.CoroutineScope

internal class HideReleaseNotesSheetAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val showReleaseNotesState: MutableState<Boolean>,
) : (() -> Unit) {

    override fun invoke() {
        sheetState.hide(
            scope = scope,
            completion = HideReleaseNotesAction(showReleaseNotesState = showReleaseNotesState)
        )
    }
}
