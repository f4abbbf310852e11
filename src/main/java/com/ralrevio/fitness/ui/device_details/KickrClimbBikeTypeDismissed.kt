/*
 * Runs as the completion callback once the bike-type sheet has been hidden: it clears the
 * wheel-size modal flag and then stores the chosen type in the shared selection state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

import com.ralrevio.support.kickr.StdKickrClimbBikeType

internal class KickrClimbBikeTypeDismissed(
    private val type: StdKickrClimbBikeType,
    private val isShowingWheelSizeModal: MutableState<Boolean>,
    private val selectedBikeType: MutableState<StdKickrClimbBikeType?>
) : () -> Unit {
    override fun invoke() {
        isShowingWheelSizeModal.value = false
        selectedBikeType.value = type
    }
}
