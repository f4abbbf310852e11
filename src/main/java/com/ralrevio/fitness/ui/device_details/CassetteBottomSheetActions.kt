package com.ralrevio.fitness.ui.device_details

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import kotlinx.coroutines.CoroutineScope

/** What picking a row of the cassette bottom sheet does. */
internal object CassetteBottomSheetActions {

    /**
     * A listed cassette writes its range to the rear gear config; the custom entry keeps the
     * current cogs and selects itself, so each cog can be edited. The sheet then hides and is
     * dismissed.
     */
    fun selectOption(
        sheetState: WFModalBottomSheetDialogState,
        scope: CoroutineScope,
        option: WFKickrBikeProfileViewModel.CassetteOption,
        viewModel: WFKickrBikeProfileViewModel,
        onDismissRequest: () -> Unit,
    ) {
        if (option.isCustom) {
            viewModel.setChoseCustomGearRange()
        } else {
            viewModel.setGearCfgRearRange(option.range.toIntArray())
        }
        sheetState.hide(scope, onDismissRequest)
    }
}
