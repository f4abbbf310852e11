/*
 * Draws a radio-button row titled with the option's description. The row is marked selected when
 * the observed selection equals this option. Tapping it runs CassetteRowSelectAction, which passes
 * the option, sheet state, scope, view model and dismiss callback to
 * CassetteBottomSheetActions.selectOption.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * One selectable row in the cassette bottom sheet.
 */
internal class CassetteOptionRow(
    private val option: WFKickrBikeProfileViewModel.CassetteOption,
    private val selectedCassetteOption: State<WFKickrBikeProfileViewModel.CassetteOption?>,
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val onDismissRequest: () -> Unit
) {
    @Composable
    fun Content() {
        WFTitleRadioButtonItem(
            title = option.description,
            isSelected = selectedCassetteOption.value == option,
            onSelected = CassetteRowSelectAction(
                sheetState = sheetState,
                scope = scope,
                option = option,
                viewModel = viewModel,
                onDismissRequest = onDismissRequest
            )
        )
    }
}
