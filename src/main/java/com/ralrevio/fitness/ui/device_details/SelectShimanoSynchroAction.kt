/*
 * Invoking it sets the view model's shifting type to 1, the value ShimanoSynchroOption compares
 * against for its check mark.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class SelectShimanoSynchroAction(
    private val viewModel: WFKickrBikeProfileViewModel
) : () -> Unit {

    override fun invoke() {
        applyType()
    }

    private fun applyType() {
        viewModel.setShiftingType(1)
    }
}
