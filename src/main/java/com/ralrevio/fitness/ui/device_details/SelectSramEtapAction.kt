/*
 * Invoking it sets the view model's shifting type to 2, the value SramEtapOption compares against
 * for its check mark.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SelectSramEtapAction(
    private val viewModel: WFKickrBikeProfileViewModel
) : () -> Unit {

    override fun invoke() {
        applyType()
    }

    private fun applyType() {
        viewModel.setShiftingType(2)
    }
}
