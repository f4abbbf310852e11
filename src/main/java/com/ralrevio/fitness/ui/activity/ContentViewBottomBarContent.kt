package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager

/**
 * A composable function that allows displaying the bottom bar items and their selection state.
 * The function depends on the activity's values to be able to properly hook up the navigation and
 * functions that can be triggered by changing bottom bar state.
 * @param activity the calling/hosting [WFMainActivity] of the main activity content
 * @param pagerState possible UI state of pager content
 * @param homeTabNavController the [NavHostController] for the home tab
 * @param devicesTabNavController the [NavHostController] for the devices section
 * @param plansTabSettingsManager the [SettingsManager] for the settings section
 * @param plansTabLobbyManager used to navigate to Lobby screens
 * @param historyTabWebViewNavigator the [WFWebViewNavigator] for the history tab
 * @param navigationItems the list of navigation items inside the bottom bar
 */
@Composable
internal fun ContentViewBottomBarContent(
    activity: WFMainActivity,
    pagerState: PagerState,
    homeTabNavController: NavHostController,
    devicesTabNavController: NavHostController,
    plansTabSettingsManager: SettingsManager,
    plansTabLobbyManager: LobbyManager,
    historyTabWebViewNavigator: WFWebViewNavigator,
    navigationItems: MutableState<List<WFBottomNavigationItem>>
) = with(activity) {
    // BottomBar is resolved on the activity through the with receiver. Reading
    // navigationItems.value here subscribes this composable to the state, so a filtered list
    // recomposes the bar. The Plans tab gets both the settings and lobby managers, because which
    // one handles a repeat click depends on a feature flag at click time.
    BottomBar(
        pagerState = pagerState,
        homeTabNavController = homeTabNavController,
        devicesTabNavController = devicesTabNavController,
        settingsManager = plansTabSettingsManager,
        lobbyManager = plansTabLobbyManager,
        historyTabWebViewNavigator = historyTabWebViewNavigator,
        items = navigationItems.value
    )
}
