/*
 * Invoking it deletes the profile through the view model and then navigates up one destination.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class DeleteProfileAndNavigateUpAction(
    private val viewModel: WFKickrBikeProfileViewModel,
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        applyDelete()
    }

    private fun applyDelete() {
        // The delete is issued first, while this destination is still current, before navigateUp
        // leaves it.
        viewModel.deleteProfile()
        navController.navigateUp()
    }
}
