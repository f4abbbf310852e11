package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState

import kotlinx.coroutines.CoroutineScope

internal class HideReleaseNotesSheetAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val showReleaseNotes: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        hideSheet()
    }

    private fun hideSheet() {
        // The flag reset is handed to hide as a callback rather than done immediately here.
        sheetState.hide(
            scope,
            ClearShowReleaseNotesAction(showReleaseNotes)
        )
    }
}
