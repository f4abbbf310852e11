package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_HistoryPageView
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.popBackStack
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSettingsPath
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A function that allows handling the bottom bar item selections for the [WFMainActivity].
 * bottom bar items provide functionality to switch between the pager tabs
 * @param currentNavigationItem the current selected [WFBottomNavigationItem].
 * @param homeTabNavController the [NavHostController] for the home tab
 * @param activity the [Activity] that hosts the main content.
 * @param plansTabLobbyManager used to navigate to Lobby screens
 * @param historyTabWebViewNavigator handles navigation inside the history web view
 * @param scope for executing suspend functions, e.g. scroll pager to item
 * @param navigationItems the list of navigation items inside the bottom bar
 * @param pagerState possible UI state of pager content
 */
internal class BottomBarItemSelected(
    private val currentNavigationItem: WFBottomNavigationItem,
    private val homeTabNavController: NavHostController,
    private val activity: WFMainActivity,
    private val plansTabLobbyManager: LobbyManager,
    private val plansTabSettingsManager: SettingsManager,
    private val devicesTabNavController: NavHostController,
    private val historyTabWebViewNavigator: WFWebViewNavigator,
    private val scope: CoroutineScope,
    private val navigationItems: List<WFBottomNavigationItem>,
    private val pagerState: PagerState,
) : (WFBottomNavigationItem) -> Unit {

    /**
     * Re-selecting the current tab returns early in each branch so the pager is not scrolled.
     * Selecting a different tab falls through to the scroll at the end.
     */
    override fun invoke(item: WFBottomNavigationItem) {
        when (item) {
            WFBottomNavigationItem.HOME -> {
                // Home special behavior, clicking the home tab again should
                // navigate back to the home destination.
                if (item == currentNavigationItem) {
                    // If we are already on the home tab, navigate to the home
                    val currentRoute =
                        homeTabNavController.currentBackStackEntry?.destination?.route
                    val startRoute = homeTabNavController.graph.startDestinationRoute
                    // Popping back only happens off the start destination. A repeat click already
                    // on the start route goes to the developer counter instead.
                    if (currentRoute != startRoute) {
                        homeTabNavController.popBackStack(
                            WFNavHostDestination.Home,
                            WFNavHostDestinationArgs.None
                        )
                    } else {
                        // Special feature for developers to open the developer activity
                        // Click the home tab 10 times to enter
                        val cfgApp = StdCfgApp.getAppProfile(null)
                        // The counter only advances on beta-plus profiles, so other builds never
                        // open the developer activity.
                        if (CruxAppProfileType.isBetaPlus(cfgApp)) {
                            // The counter lives on the activity, so clicks accumulate across
                            // BottomBarItemSelected instances built for each recomposition.
                            activity.mSecretDeveloperClickCount++
                            if (activity.mSecretDeveloperClickCount > 9) {
                                // Starting from 0, the tenth click makes the count 10 and
                                // launches. Resetting first means another ten clicks are needed to
                                // launch again.
                                activity.mSecretDeveloperClickCount = 0
                                WFDeveloperActivity.launch(activity)
                            }
                        }
                    }
                    // Returning here skips the pager scroll, because home is already the visible
                    // page.
                    return
                }
            }
            // Record opens the Playr activity instead of switching tabs
            WFBottomNavigationItem.RECORD -> {
                // Record launches a separate activity and never becomes the selected pager page.
                WFPlayrActivity.launch(activity, WFPlayrActivity.Companion.LaunchParams())
                // Returning keeps the pager on whatever tab was showing before Record was tapped.
                return
            }
            WFBottomNavigationItem.PLANS -> {
                // Plans special behavior
                // if the tab is already selected, clicking it again deeplinks to the plan settings path
                if (item == currentNavigationItem) {
                    // If PLANS_TAB_DESTINATION_LOBBY is enabled, navigate using
                    // LobbyManager, otherwise use SettingsManager
                    if (StdFeatureManager.isEnabled(StdFeatureType.PLANS_TAB_DESTINATION_LOBBY)) {
                        // Both branches navigate to the same settings path, and only the manager
                        // differs.
                        plansTabLobbyManager.navigate(WFUniversalLinkSettingsPath.PLAN.path)
                    } else {
                        plansTabSettingsManager.navigate(WFUniversalLinkSettingsPath.PLAN.path)
                    }
                    // A re-selected Plans tab navigates inside its own content and leaves the
                    // pager where it is.
                    return
                }
            }
            WFBottomNavigationItem.DEVICES -> {
                // Devices special behavior
                if (item == currentNavigationItem) {
                    // If devices tab was in use, pop back to home
                    devicesTabNavController.popBackStack(
                        WFNavHostDestination.Home,
                        WFNavHostDestinationArgs.None
                    )
                    // The pager already shows Devices, so only its back stack changes.
                    return
                }
            }
            WFBottomNavigationItem.HISTORY -> {
                // History special behavior, clicking the history again should
                // navigate back inside the web view
                if (item == currentNavigationItem) {
                    // If we are already on the history tab, navigate back
                    if (historyTabWebViewNavigator.canGoBack) {
                        // With no web history, a repeat click does nothing at all.
                        historyTabWebViewNavigator.navigateBack()
                    }
                    return
                }

                // This is tracked only when switching to History from another tab, never on a
                // repeat click.
                StdAnalyticsManager.trackEvent(
                    StdAnalyticsEvent_HistoryPageView()
                )
            }
            else -> {}
        }

        // scrollToPage suspends, so it runs in the scope and invoke returns before the scroll
        // completes. Items not matched above, such as ones hit by the else branch, always reach
        // this point.
        scope.launch { navigationItems.scrollPagerToItem(item, pagerState) }
    }
}
