/*
 * Handles a bike type tapped in the bottom sheet. It starts hiding the sheet in the given
 * coroutine scope and passes a KickrClimbBikeTypeDismissed as the hide completion. That callback,
 * not this method, changes the modal flag and the selected type, both held in MutableState objects
 * shared with it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.support.kickr.StdKickrClimbBikeType

import kotlinx.coroutines.CoroutineScope

internal class KickrClimbBikeTypePicked(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val isShowingWheelSizeModal: MutableState<Boolean>,
    private val selectedBikeType: MutableState<StdKickrClimbBikeType?>
) : (StdKickrClimbBikeType) -> Unit {
    override fun invoke(type: StdKickrClimbBikeType) {
        sheetState.hide(
            scope = scope,
            completion = KickrClimbBikeTypeDismissed(
                type,
                isShowingWheelSizeModal,
                selectedBikeType
            )
        )
    }
}
