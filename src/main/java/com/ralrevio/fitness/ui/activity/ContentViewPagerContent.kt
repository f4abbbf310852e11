package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager

/**
 * A composable function that allows displaying and switching between different modular views, that can be selected by
 * the bottom bar items.
 * The function depends on the activity's values to be able to properly hook up the navigation and
 * functions that can be triggered by changing pagerContent state.
 * @param paddingValues the [PaddingValues] which are typically the padding from a scaffold parent
 * @param activity the calling/hosting [WFMainActivity] of the main activity content
 * @param universalLinkHandlerViewModel the [WFUniversalLinkHandlerViewModel] for this feature
 * @param pagerState possible UI state of pager content
 * @param homeTabNavController the [NavHostController] for the home tab
 * @param homeTabLobbyManager used to navigate to Lobby screens
 * @param plansTabSettingsManager the [SettingsManager] for the settings section
 * @param plansTabLobbyManager used to navigate to Lobby screens
 * @param devicesTabNavController the [NavHostController] for the devices section
 * @param historyTabWebViewNavigator the [WFWebViewNavigator] for the history tab
 * @param navigationItems the list of navigation items inside the bottom bar
 */
@Composable
internal fun ContentViewPagerContent(
    paddingValues: PaddingValues,
    activity: WFMainActivity,
    universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
    pagerState: PagerState,
    homeTabNavController: NavHostController,
    homeTabLobbyManager: LobbyManager,
    plansTabSettingsManager: SettingsManager,
    plansTabLobbyManager: LobbyManager,
    devicesTabNavController: NavHostController,
    historyTabWebViewNavigator: WFWebViewNavigator,
    navigationItems: MutableState<List<WFBottomNavigationItem>>,
) = with(activity) {
    // PagerContent is resolved on the activity through the with receiver. fillMaxSize comes before
    // padding, so the pager takes the full space and the scaffold padding insets its content
    // inside that area. The items list must be the same value the bottom bar receives.
    // scrollPagerToItem turns an item's position in navigationItems into a page index, so a
    // different order would scroll to the wrong page. Reading navigationItems.value also
    // subscribes this composable to filtering changes. The home and plans tabs get separate lobby
    // managers.
    PagerContent(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues = paddingValues),
        universalLinkHandlerViewModel = universalLinkHandlerViewModel,
        pagerState = pagerState,
        homeTabNavController = homeTabNavController,
        homeTabLobbyManager = homeTabLobbyManager,
        settingsManager = plansTabSettingsManager,
        lobbyManager = plansTabLobbyManager,
        devicesTabNavController = devicesTabNavController,
        historyTabWebViewNavigator = historyTabWebViewNavigator,
        items = navigationItems.value
    )
}
