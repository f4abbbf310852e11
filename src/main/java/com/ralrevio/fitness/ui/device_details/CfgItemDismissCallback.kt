/*
 * Dismissal callback that hides the modal and stores whether deletion was requested, so false also
 * clears an earlier true.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class CfgItemDismissCallback(
    private val isShowingModal: MutableState<Boolean>,
    private val isShowingDelete: MutableState<Boolean>,
) : Function1<Boolean, Unit> {

    override fun invoke(delete: Boolean) {
        isShowingModal.value = false
        isShowingDelete.value = delete
    }
}
