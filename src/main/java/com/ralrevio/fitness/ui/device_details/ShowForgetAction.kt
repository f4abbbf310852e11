package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

/**
 * Reveals the forget option for the saved network.
 */
internal class ShowForgetAction(private val showForget: MutableState<Boolean>) : () -> Unit {
    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    override fun invoke() {
        showForget.value = true
    }
}
