/*
 * A no-argument callback that opens the crank length dialog by setting the shared flag to true; it
 * never clears the flag.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

@Stable
internal class PowrlinkShowCrankLengthDialog(
    private val isShowingCrankLengthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isShowingCrankLengthDialog.value = true
    }
}
