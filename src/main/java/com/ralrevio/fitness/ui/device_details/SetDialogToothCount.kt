/*
 * Takes a picked tooth count, closes the dialog, then passes true, 0 and the value to the view
 * model. Because the flag is cleared first, the dialog stays closed even if that call throws.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SetDialogToothCount(
    private val viewModel: WFKickrBikeProfileViewModel,
    private val isShowingDialog: MutableState<Boolean>,
) : Function1<Int, Unit> {
    override fun invoke(selectedValue: Int) {
        isShowingDialog.value = false
        viewModel.setGearCfgToothCount(true, 0, selectedValue)
    }
}
