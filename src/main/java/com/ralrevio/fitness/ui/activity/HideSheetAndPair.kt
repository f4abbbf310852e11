/*
 * Callback taking one flag: it asks the sheet state to hide, passing a block that dismisses the
 * discovered-devices modal and pairs the selected sensors.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import kotlinx.coroutines.CoroutineScope

internal class HideSheetAndPair(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val viewModel: WFMainActivityViewModel
) : (Boolean) -> Unit {

    override fun invoke(shouldPairSensors: Boolean) {
        sheetState.hide(scope) {
            viewModel.dismissDiscoveredDevicesModal()
            // With false the modal still closes, but no pairing request is made.
            if (shouldPairSensors) {
                viewModel.pairToSelectedSensors()
            }
        }
    }
}
