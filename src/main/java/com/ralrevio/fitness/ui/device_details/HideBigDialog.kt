/*
 * Closes the big dialog by setting its shared Compose state flag to false when invoked.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideBigDialog(
    private val isShowingBigDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingBigDialog.value = false
    }
}
