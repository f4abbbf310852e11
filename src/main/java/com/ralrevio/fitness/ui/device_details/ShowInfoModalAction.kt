/*
 * When invoked, sets the shared isShowingInfoModal flag to true; nothing here resets it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

private class ShowInfoModalAction(private val isShowingInfoModal: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        isShowingInfoModal.value = true
    }
}
