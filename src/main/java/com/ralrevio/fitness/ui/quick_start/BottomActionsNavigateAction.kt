/*
 * When invoked, navigates the given controller to the QuickStartFwu destination with no arguments,
 * so it can serve as a plain () -> Unit click handler.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate

internal class BottomActionsNavigateAction(
    private val navigationController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navigationController.navigate(
            destination = WFNavHostDestination.QuickStartFwu,
            args = WFNavHostDestinationArgs.None
        )
    }
}
