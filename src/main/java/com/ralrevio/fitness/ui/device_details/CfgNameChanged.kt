/*
 * Passes an edited profile name straight to the view model's setProfileName.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal fun CfgNameChanged(
    viewModel: WFKickrBikeProfileViewModel,
    name: String
) {
    viewModel.setProfileName(name)
}
