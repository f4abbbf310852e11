/*
 * Closes the little dialog by writing false to its shared Compose state flag on each invocation.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideLittleDialog(
    private val isShowingLittleDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingLittleDialog.value = false
    }
}
