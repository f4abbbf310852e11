package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.ui.view.WFWorkoutRecoveryBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.WorkoutRecoveryModalContent(
    viewModel: WFMainActivityViewModel,
    sheetState: WFModalBottomSheetDialogState,
    scope: CoroutineScope,
    activity: WFMainActivity,
) {
    // onDismissModal gets a new WorkoutRecoveryModalAction on each composition, so confirming routes
    // both flags through the sheet's hide call.
    WFWorkoutRecoveryBottomSheetContent(
        viewModel = viewModel,
        onDismissModal = WorkoutRecoveryModalAction(sheetState, scope, viewModel, activity)
    )
}
