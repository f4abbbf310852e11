/*
 * Shows the home tab as a navigation graph that starts on the lobby view and can move to the
 * settings tab on the same controller. When the lobby asks for settings, a non-empty route starts
 * a separate settings activity, while null or empty moves to the Settings destination. The
 * isActive flag is passed down to both screens and controls whether system back is handled,
 * whether Settings can navigate up and whether the lobby styles the system bars.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.ui.navigation.WFNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.activity.WFSettingsRouteActivity
import com.ralrevio.fitness.ui.view.WFLobbyMFEView
import com.ralrevio.fitness.ui.view.rememberLobbyManager
import com.ralrevio.fitness.utils.imePaddingMFE
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.LobbyManager

/**
 * Home Tab contents
 */
@Composable
fun WFHomeTabView(
    modifier: Modifier = Modifier,
    universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
    controller: NavHostController = rememberNavController(),
    manager: LobbyManager = rememberLobbyManager(),
    isActive: Boolean,
    onBackPressed: () -> Unit,
) {
    val activity = LocalActivity.current
    // This runs on every recomposition, so the controller handles system back only while this tab
    // is active and stops when the flag turns false.
    controller.enableOnBackPressed(enabled = isActive)

    WFNavHost(modifier, navController = controller, startDestination = WFNavHostDestination.Home) {
        composable(WFNavHostDestination.Home) {
            LobbyContent(
                manager = manager,
                isActive = isActive,
                onOpenSettings = { settings ->
                    // A non-empty route opens the settings screen directly, otherwise the settings tab is shown
                    if (!settings.isNullOrEmpty()) {
                        WFSettingsRouteActivity.launch(activity, settings)
                    } else {
                        controller.navigate(WFNavHostDestination.Settings, WFNavHostDestinationArgs.None)
                    }
                },
                onBackPressed = onBackPressed
            )
        }
        composable(WFNavHostDestination.Settings) {
            WFSettingsTabView(
                universalLinkHandlerViewModel = universalLinkHandlerViewModel,
                isActive = isActive,
                onBackPressed = {
                    if (isActive) {
                        // Pops Settings back to the Home destination on the shared controller; the
                        // guard keeps an inactive tab from changing its own back stack.
                        controller.navigateUp()
                    }
                },
            )
        }
    }
}

@Composable
private fun LobbyContent(
    modifier: Modifier = Modifier,
    manager: LobbyManager,
    isActive: Boolean,
    onOpenSettings: (String?) -> Unit,
    onBackPressed: () -> Unit,
) {
    // Only the active tab sets the system bar colors, so a hidden home tab does not override the
    // colors of the visible tab.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundPaperElevation4,
            navigationBarColor = WahooTheme.colors.backgroundPaperElevation4,
        )
    }

    // The view gets the same isActive flag and callbacks unchanged.
    WFLobbyMFEView(
        modifier = modifier.imePaddingMFE(additionalPadding = 66.dp),
        lobbyManager = manager,
        isActive = isActive,
        onOpenSettings = onOpenSettings,
        onBackPressed = onBackPressed,
    )
}
