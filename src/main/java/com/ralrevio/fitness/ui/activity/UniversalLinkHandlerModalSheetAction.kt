/*
 * A function object that takes a follow-up action and asks the sheet state to hide the sheet,
 * given the scope and that action wrapped with the view model.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import kotlinx.coroutines.CoroutineScope

class UniversalLinkHandlerModalSheetAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val viewModel: WFUniversalLinkHandlerViewModel,
) : (() -> Unit) -> Unit {

    override operator fun invoke(action: () -> Unit) {
        sheetState.hide(scope, UniversalLinkHandlerModalHideAction(viewModel, action))
    }


}
