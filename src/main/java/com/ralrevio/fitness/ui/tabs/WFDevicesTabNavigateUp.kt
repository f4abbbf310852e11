/*
 * Invoking this goes back one level through navigateUp on the captured navigation controller.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.navigation.NavHostController

internal class WFDevicesTabNavigateUp(private val navController: NavHostController) : (() -> Unit) {
  override fun invoke() {
    navController.navigateUp()
  }
}
