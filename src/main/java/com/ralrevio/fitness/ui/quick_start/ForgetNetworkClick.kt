/*
 * Click handler that sets the shared showForget state to true, so composables reading that state
 * recompose.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.runtime.MutableState

internal class ForgetNetworkClick(
    private val showForget: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showForget.value = true
    }
}
