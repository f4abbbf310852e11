/*
 * Sets the shared info-modal flag back to false; the sheet hide action passes it as its
 * completion.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class TopAppBarDismissAction(
    private val isShowingInfoModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                    isShowingInfoModal.value = false
                
    }
}
