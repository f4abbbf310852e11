/*
 * Supplies a plain callback that sets the view model's shifting type to 0, the value
 * ShimanoMechanicalItemLambda shows as checked.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class ShiftingTypeResetLambda(viewModel: WFKickrBikeProfileViewModel) : () -> Unit {
    private val viewModel: WFKickrBikeProfileViewModel = viewModel

    override fun invoke() {
        viewModel.setShiftingType(0)
    }
}
