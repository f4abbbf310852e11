/*
 * Invoking it sets the view model's shifting type to 3, the value SramMechanicalOption compares
 * against for its check mark.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SelectSramMechanicalAction(
    private val viewModel: WFKickrBikeProfileViewModel
) : () -> Unit {

    override fun invoke() {
        applyType()
    }

    private fun applyType() {
        viewModel.setShiftingType(3)
    }
}
