package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.ui.view.WFDiscoveredDevicesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable ColumnScope receiver type, so an instance can be passed wherever sheet
 * content is expected as a lambda. The column scope itself is never used.
 */
private class DiscoveredDevicesModalContent(
    private val viewModel: WFMainActivityViewModel,
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // One view model feeds both the sheet content and its action.
        WFDiscoveredDevicesBottomSheetContent(
            viewModel = viewModel,
            action = DiscoveredDevicesSheetAction(
                sheetState = sheetState,
                scope = scope,
                viewModel = viewModel
            )
        )
    }
}
