/*
 * Invoking it sets isShowingEasterEggModal to false, so any composable reading that state
 * recomposes with the flag cleared.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class CloseEasterEggModalAction(
    private val isShowingEasterEggModal: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        closeModal()
    }

    private fun closeModal() {
        isShowingEasterEggModal.value = false
    }
}
