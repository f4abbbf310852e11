/*
 * Hides the universal-link handler sheet. Inside the callback passed to hide, it dismisses the
 * view model's modal and opens WFActivityDetailsActivity for the given workout summary id.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import kotlinx.coroutines.CoroutineScope

class UniversalLinkHandlerDetailsSheet(
    private val universalLinkHandlerSheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val activity: WFMainActivity
) : (WFUniversalLinkHandlerViewModel, Int) -> Unit {

    override fun invoke(vm: WFUniversalLinkHandlerViewModel, workoutSummaryId: Int) {
        // Dismissal and launch are passed to hide as its callback rather than being run before it.
        universalLinkHandlerSheetState.hide(scope) {
            vm.dismissModal()
            WFActivityDetailsActivity.launch(activity, workoutSummaryId)
        }
    }

}
