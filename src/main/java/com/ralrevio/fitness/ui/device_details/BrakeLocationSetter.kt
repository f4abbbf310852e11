/*
 * Maps a selected option index to a brake location on the view model: index 0 sends 0, and any
 * other index, negatives included, sends 1.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class BrakeLocationSetter(private val viewModel: WFKickrBikeProfileViewModel) : (Int) -> Unit {
    override fun invoke(newIndex: Int) {
        viewModel.setBrakeLocation(if (newIndex == 0) 0 else 1)
    }
}
