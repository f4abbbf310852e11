package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.ui.view.WFDiscoveredDevicesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Sheet content of the discovered devices modal, called with the sheet's ColumnScope. The column
 * scope itself is never used.
 */
internal class DiscoveredDevicesModalContent(
    private val viewModel: WFMainActivityViewModel,
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // One view model feeds both the sheet content and its action.
        WFDiscoveredDevicesBottomSheetContent(
            viewModel = viewModel,
            onDismissModal = HideSheetAndPair(sheetState, scope, viewModel)
        )
    }
}
