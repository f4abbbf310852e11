/*
 * Takes a picked tooth count, closes the little dialog, then passes true, 0 and the value to the
 * view model. Because the flag is cleared before the call, the dialog stays closed even if the
 * call throws.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SetLittleToothCount(
    private val viewModel: WFKickrBikeProfileViewModel,
    private val isShowingLittleDialog: MutableState<Boolean>,
) : Function1<Int, Unit> {
    override fun invoke(selectedValue: Int) {
        isShowingLittleDialog.value = false
        viewModel.setGearCfgToothCount(true, 0, selectedValue)
    }
}
