/*
 * Sets the shared dialog visibility flag to false when invoked, so composables reading it
 * recompose without the dialog.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideDialog(
    private val isShowingDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingDialog.value = false
    }
}
