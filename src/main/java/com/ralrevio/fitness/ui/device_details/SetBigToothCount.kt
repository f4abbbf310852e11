/*
 * Takes a picked tooth count, closes the big dialog, then passes true, 1 and the value to the view
 * model. Because the flag is cleared first, the dialog stays closed even if that call throws.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SetBigToothCount(
    private val viewModel: WFKickrBikeProfileViewModel,
    private val isShowingBigDialog: MutableState<Boolean>,
) : Function1<Int, Unit> {
    override fun invoke(selectedValue: Int) {
        isShowingBigDialog.value = false
        viewModel.setGearCfgToothCount(true, 1, selectedValue)
    }
}
