/*
 * Hides the middle dialog by setting its shared Compose state flag to false when invoked.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideMiddleDialog(
    private val isShowingMiddleDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingMiddleDialog.value = false
    }
}
