/*
 * Writes true to the little dialog's shared state flag when invoked, so readers of that flag
 * recompose and show it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class ShowLittleDialogSecond(
    private val isShowingLittleDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingLittleDialog.value = true
    }
}
