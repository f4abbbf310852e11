/*
 * Invoking it calls setShiftingType(4) on the view model through the private applyType step, each
 * time it is called.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SelectShiftingType4Action(
    private val viewModel: WFKickrBikeProfileViewModel
) : () -> Unit {

    override fun invoke() {
        applyType()
    }

    private fun applyType() {
        viewModel.setShiftingType(4)
    }
}
