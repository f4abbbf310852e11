/*
 * Fills a modal bottom sheet's column with the universal link handler content, passing through the
 * view model, both quick start launchers and the device details callback. The dismiss callback
 * wraps the sheet state, coroutine scope and view model in a UniversalLinkHandlerModalSheetAction,
 * so the content hands its follow-up action to that object instead of touching the sheet itself.
 */
package com.ralrevio.fitness.ui.activity

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.ui.view.WFUniversalLinkHandlerBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope

/**
 * Being a ColumnScope extension, it can only be called from inside a column's content.
 */
@Composable
fun ColumnScope.UniversalLinkHandlerModalContent(
    viewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    sheetState: WFModalBottomSheetDialogState,
    scope: CoroutineScope,
) {
    // onDismissModal is a new UniversalLinkHandlerModalSheetAction on each composition, so every action
    // the content triggers goes through the sheet's hide call with the view model.
    WFUniversalLinkHandlerBottomSheetContent(
        viewModel = viewModel,
        quickStartLauncher = quickStartLauncher,
        quickStartElemntLauncher = quickStartElemntLauncher,
        onLaunchDeviceDetails = onLaunchDeviceDetails,
        onDismissModal = UniversalLinkHandlerModalSheetAction(sheetState, scope, viewModel)
    )
}
