/*
 * Draws one page of the main activity's pager by looking up the bottom navigation item at the page
 * index and showing that tab's view. The constructor supplies all of its state: nav controllers,
 * lobby and settings managers, the web view navigator, the pager state and the coroutine scope.
 * Because of this, invoke needs only the index. The devices, plans and history tabs send back
 * presses to the home tab through mainActivity.navigate. The plans tab can also switch to history,
 * or open settings either as a separate activity or inside the home tab's navigation graph.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.tabs.WFDevicesTabView
import com.ralrevio.fitness.ui.tabs.WFHistoryTabView
import com.ralrevio.fitness.ui.tabs.WFHomeTabView
import com.ralrevio.fitness.ui.tabs.WFPlansTabView
import com.ralrevio.fitness.ui.tabs.WFRecordTabView
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager
import kotlinx.coroutines.CoroutineScope

/**
 * The home and plans tabs each receive their own LobbyManager, and homeTabNavController is also
 * used by the plans tab's settings fallback.
 */
internal class PagerTabContent(
    private val navigationItems: List<WFBottomNavigationItem>,
    private val universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
    private val homeTabNavController: NavHostController,
    private val homeTabLobbyManager: LobbyManager,
    private val pagerState: PagerState,
    private val devicesTabNavController: NavHostController,
    private val plansTabSettingsManager: SettingsManager,
    private val plansTabLobbyManager: LobbyManager,
    private val historyTabWebViewNavigator: WFWebViewNavigator,
    private val mainActivity: WFMainActivity,
    private val scope: CoroutineScope
) {
    /**
     * pagerScope is never read; only index decides which tab is drawn.
     */
    @Composable
    operator fun invoke(pagerScope: PagerScope, index: Int) {
        // The pager's page count must not exceed navigationItems, or this lookup throws for the
        // extra indices.
        val item = navigationItems[index]

        // Items not listed below fall to the else branch and leave their page empty.
        when (item) {
            // isActive compares the item on the pager's current page with this page's item, so
            // only the tab on the current page is told it is active. A back press left over by the
            // home tab closes the whole activity, not just a screen inside the tab.
            WFBottomNavigationItem.HOME -> WFHomeTabView(
                universalLinkHandlerViewModel = universalLinkHandlerViewModel,
                controller = homeTabNavController,
                manager = homeTabLobbyManager,
                isActive = navigationItems[pagerState.currentPage] == item,
                onBackPressed = {
                    mainActivity.finish()
                }
            )

            // Back from devices moves the pager to the HOME tab rather than closing the activity.
            WFBottomNavigationItem.DEVICES -> WFDevicesTabView(
                navController = devicesTabNavController,
                isActive = navigationItems[pagerState.currentPage] == item,
                onBackPressed = {
                    mainActivity.navigate(
                        coroutineScope = scope,
                        pagerState = pagerState,
                        navigationItems = navigationItems,
                        targetDestinationTab = WFBottomNavigationItem.HOME
                    )
                }
            )

            // The history callback switches the pager to the HISTORY tab, reusing the same
            // navigate call the back handlers use.
            WFBottomNavigationItem.PLANS -> WFPlansTabView(
                settingsManager = plansTabSettingsManager,
                lobbyManager = plansTabLobbyManager,
                isActive = navigationItems[pagerState.currentPage] == item,
                onOpenHistory = {
                    mainActivity.navigate(
                        coroutineScope = scope,
                        pagerState = pagerState,
                        navigationItems = navigationItems,
                        targetDestinationTab = WFBottomNavigationItem.HISTORY
                    )
                },
                onOpenSettings = { eventPath ->
                    if (!eventPath.isNullOrEmpty()) {
                        // A non-empty eventPath launches a separate settings route activity from
                        // mainActivity, and the pager stays on the plans tab.
                        WFSettingsRouteActivity.launch(mainActivity, eventPath)
                    } else {
                        // A null or empty eventPath opens settings inside the home tab instead, so
                        // the pager is first moved to HOME, where the pushed screen will be
                        // visible.
                        mainActivity.navigate(
                            coroutineScope = scope,
                            pagerState = pagerState,
                            navigationItems = navigationItems,
                            targetDestinationTab = WFBottomNavigationItem.HOME
                        )

                        // Settings is pushed with no arguments onto the home tab's own controller,
                        // the same one the HOME page renders with.
                        homeTabNavController.navigate(
                            WFNavHostDestination.Settings,
                            WFNavHostDestinationArgs.None
                        )
                    }
                },
                onBackPressed = {
                    mainActivity.navigate(
                        coroutineScope = scope,
                        pagerState = pagerState,
                        navigationItems = navigationItems,
                        targetDestinationTab = WFBottomNavigationItem.HOME
                    )
                }
            )

            // The record tab takes no arguments, so it gets no isActive flag and no back handler
            // from here.
            WFBottomNavigationItem.RECORD -> WFRecordTabView()

            // History follows the devices pattern: it is told whether it is on the current page,
            // and its back press returns the pager to HOME.
            WFBottomNavigationItem.HISTORY -> WFHistoryTabView(
                navigator = historyTabWebViewNavigator,
                isActive = navigationItems[pagerState.currentPage] == item,
                onBackPressed = {
                    mainActivity.navigate(
                        coroutineScope = scope,
                        pagerState = pagerState,
                        navigationItems = navigationItems,
                        targetDestinationTab = WFBottomNavigationItem.HOME
                    )
                }
            )

            else -> {}
        }
    }
}
