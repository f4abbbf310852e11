/*
 * Callable with the same fields and body as CassetteRowSelectAction: invoking it passes the
 * option, sheet state, scope, view model and dismiss callback to
 * CassetteBottomSheetActions.selectOption.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope

internal class CassetteSelectAction(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val option: WFKickrBikeProfileViewModel.CassetteOption,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        CassetteBottomSheetActions.selectOption(
            sheetState = sheetState,
            scope = scope,
            option = option,
            viewModel = viewModel,
            onDismissRequest = onDismissRequest
        )
    }
}
