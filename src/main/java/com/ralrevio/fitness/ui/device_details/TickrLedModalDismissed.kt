/*
 * A completion action that closes the LED modal by setting the shared flag back to false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

class TickrLedModalDismissed(
    private val isShowingTickrLedModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowingTickrLedModal.value = false
    }
}
