/*
 * Writes false to the given MutableState flag, so composables reading it recompose.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.runtime.MutableState

internal class HideModalLambda(private val isShowingModal: MutableState<Boolean>) : () -> Unit {
    override fun invoke()
    {
        isShowingModal.value = false
    }
}
