/*
 * Composes the plans tab by choosing between the lobby MFE view and the settings MFE view based on
 * a feature flag. Both views get the same modifier chain, the plan route, the padding flag, the
 * active state and the back handler. Each branch turns unhandled route events from the web view
 * into a route type and calls onOpenHistory only when the type is HISTORY. All other types are
 * dropped. Only the lobby view receives onOpenSettings.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.ui.view.WFLobbyMFEView
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSettingsPath
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType

/**
 * includeSafeAreaPadding defaults to false and is passed on unchanged. statusBarsPadding comes
 * before fillMaxSize, so the chosen view fills only the space below the status bar.
 */
@Composable
fun WFPlansTabView(
    modifier: Modifier = Modifier,
    settingsManager: SettingsManager,
    lobbyManager: LobbyManager,
    includeSafeAreaPadding: Boolean = false,
    isActive: Boolean,
    onOpenHistory: () -> Unit,
    onOpenSettings: (String?) -> Unit,
    onBackPressed: () -> Unit,
) {
    // Only the active tab composes the bars handler, so a hidden tab does not set the status bar
    // color.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundPaperElevation4,
        )
    }
    // PLANS_TAB_DESTINATION_LOBBY switches the plans tab from the settings MFE to the lobby MFE
    val screen =  StdFeatureManager.isEnabled(StdFeatureType.PLANS_TAB_DESTINATION_LOBBY)
    // The flag is read directly in the composable body, so the choice is made again each time this
    // function recomposes.
    if (screen) {
        WFLobbyMFEView(
            modifier = modifier
                .statusBarsPadding()
                .fillMaxSize(),
            lobbyManager = lobbyManager,
            isActive = isActive,
            route = WFUniversalLinkSettingsPath.PLAN.path,
            includeSafeAreaPadding = includeSafeAreaPadding,
            onOpenSettings = onOpenSettings,
            onUnhandledLobbyRouteEvent = { event ->
                val type = WFWebViewPostMessageRouteType.fromString(event.routeType)
                if (type == WFWebViewPostMessageRouteType.HISTORY) onOpenHistory.invoke()
            },
            onBackPressed = onBackPressed,
        )
    } else {
        // This branch runs when the flag is off. It uses the same route and padding as the lobby
        // branch, but no onOpenSettings callback is passed to it.
        WFSettingsMFEView(
            modifier = modifier
                .statusBarsPadding()
                .fillMaxSize(),
            settingsManager = settingsManager,
            isActive = isActive,
            route = WFUniversalLinkSettingsPath.PLAN.path,
            includeSafeAreaPadding = includeSafeAreaPadding,
            onUnhandledSettingsRouteEvent = { event ->
                val type = WFWebViewPostMessageRouteType.fromString(event.routeType)
                if (type == WFWebViewPostMessageRouteType.HISTORY) onOpenHistory.invoke()
            },
            onBackPressed = onBackPressed,
        )
    }
}
