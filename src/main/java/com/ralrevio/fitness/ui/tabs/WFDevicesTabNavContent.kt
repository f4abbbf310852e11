/*
 * Navigation destination body that draws Content with the controller and active flag captured at
 * construction. The animation scope and back-stack entry it receives are not used.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class WFDevicesTabNavContent(
  private val navController: NavHostController,
  private val isActive: Boolean
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
  override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    Content(
      navController = navController,
      isActive = isActive
    )
  }
}
