/*
 * Renders the workout profiles bottom sheet body, passing the view model and sheet state through
 * unchanged. Its dismiss callback hides the selection modal and then calls
 * updatePlayrWorkoutProfile on the WFPlayrManager instance.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.ui.view.WFWorkoutProfilesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel

internal class ContentViewWorkoutProfileSheetContent(
    private val selectedWorkoutProfileViewModel: WFWorkoutProfilesViewModel,
    private val sheetState: WFModalBottomSheetDialogState,
    private val isShowingWorkoutProfileSelectionModal: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        WFWorkoutProfilesBottomSheetContent(
            viewModel = selectedWorkoutProfileViewModel,
            sheetState = sheetState,
            onDismissModal = remember {
                ContentViewWorkoutProfileSheetDismiss(isShowingWorkoutProfileSelectionModal = isShowingWorkoutProfileSelectionModal)
            }
        )
    }
}
