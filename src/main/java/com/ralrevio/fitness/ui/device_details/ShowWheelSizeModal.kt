/*
 * Works as a no-argument callback that sets the shared modal flag to true; it never clears it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState


// Opens the wheel size picker.
internal class ShowWheelSizeModal(
    private val isShowingWheelSizeModal: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        isShowingWheelSizeModal.value = true
    }
}
