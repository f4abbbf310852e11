/*
 * Callable that closes the info modal by setting its shared state flag to false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideInfoModalAction(private val isShowingInfoModal: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        isShowingInfoModal.value = false
    }
}
