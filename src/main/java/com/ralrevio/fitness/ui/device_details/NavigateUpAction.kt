package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController

/**
 * Navigates back from the current screen.
 */
internal class NavigateUpAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // The returned Boolean is discarded, so a failed navigation is silent.
        navController.navigateUp()
    }
}
