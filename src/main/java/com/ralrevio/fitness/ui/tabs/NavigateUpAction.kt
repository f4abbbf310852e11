/*
 * Adapts a NavHostController into a plain callback that calls navigateUp.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.navigation.NavHostController

internal class NavigateUpAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
