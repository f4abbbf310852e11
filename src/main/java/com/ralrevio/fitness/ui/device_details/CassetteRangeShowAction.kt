/*
 * Callable that sets the shared flag to true when invoked.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class CassetteRangeShowAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
