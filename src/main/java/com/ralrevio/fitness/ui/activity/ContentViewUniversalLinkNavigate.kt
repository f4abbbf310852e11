/*
 * Routes an incoming universal link to its screen: a SETTINGS path moves the pager to the HOME tab
 * and then pushes the Settings destination onto the home tab's nav controller. Any other path, or
 * a null link, does nothing.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import kotlinx.coroutines.CoroutineScope

internal fun contentViewUniversalLinkNavigate(
    universalLink: WFUniversalLink?,
    activity: WFMainActivity,
    scope: CoroutineScope,
    pagerState: PagerState,
    homeTabNavController: NavHostController,
    navigationItems: MutableState<List<WFBottomNavigationItem>>,
) {
    // A null link gives a null path, which falls into the else branch.
    val universalLinkPath = universalLink?.path
    when (universalLinkPath) {
        WFUniversalLinkPath.SETTINGS -> {
            // HOME is the tab chosen here because the Settings destination below is pushed on
            // homeTabNavController, the home tab's stack.
            activity.navigate(
                scope,
                pagerState,
                navigationItems.value,
                WFBottomNavigationItem.HOME
            )
            homeTabNavController.navigate(WFNavHostDestination.Settings, WFNavHostDestinationArgs.None)
        }
        else -> {}
    }
}
