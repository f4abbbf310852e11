/*
 * Carries the sheet state, scope, option, view model and dismiss callback so they can be handed on
 * together as a plain () -> Unit.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Row click: selects the cassette option.
 */
internal class CassetteRowSelectAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val option: WFKickrBikeProfileViewModel.CassetteOption,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // All the work happens in selectOption; this class only stores the arguments until the
        // click arrives.
        CassetteBottomSheetActions.selectOption(
            sheetState = sheetState,
            scope = scope,
            option = option,
            viewModel = viewModel,
            onDismissRequest = onDismissRequest
        )
    }
}
