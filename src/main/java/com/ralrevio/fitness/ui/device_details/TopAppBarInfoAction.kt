/*
 * Sets the shared info-modal flag to true; the top bar's info button uses it as its click handler.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class TopAppBarInfoAction(
    private val isShowingInfoModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                    isShowingInfoModal.value = true
                
    }
}
