/*
 * Shows the big dialog when invoked by writing true into the shared Compose state flag it holds.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class ShowBigDialogSecond(
    private val isShowingBigDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowingBigDialog.value = true
    }
}
