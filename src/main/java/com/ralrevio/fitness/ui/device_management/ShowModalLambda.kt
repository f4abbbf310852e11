/*
 * Writes true to the given MutableState flag, the reverse of HideModalLambda.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.runtime.MutableState

internal class ShowModalLambda(private val isShowingModal: MutableState<Boolean>) : () -> Unit {
    override fun invoke()
    {
        isShowingModal.value = true
    }
}
