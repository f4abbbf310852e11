/*
 * Sets the shared isShowingDialog flag to true.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

private fun ChainringDialogOpen(
    isShowingDialog: MutableState<Boolean>
) {
    isShowingDialog.value = true
}
