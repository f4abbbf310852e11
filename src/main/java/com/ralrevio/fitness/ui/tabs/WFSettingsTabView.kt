/*
 * Shows the settings tab and records a settings-launch analytics event when it enters composition.
 * When a pending universal link points at settings, it navigates the remembered settings manager
 * to the linked sub-page after a two-second wait, then clears the link. The same manager is passed
 * to WFSettingsMFEView, so that navigation acts on the view being shown.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_LaunchSettings
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.ui.view.rememberSettingsManager
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSettingsPath
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun WFSettingsTabView(
    modifier: Modifier = Modifier,
    universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
    isActive: Boolean,
    includeSafeAreaPadding: Boolean = false,
    onBackPressed: () -> Unit
) {

    val coroutineScope = rememberCoroutineScope()

    val manager = rememberSettingsManager()

    // The analytics event is tracked once when the tab enters composition, and the link check
    // runs again only when the pending link changes.
    LaunchedEffect(Unit) {

        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_LaunchSettings()
        )
    }

    LaunchedEffect(universalLinkHandlerViewModel.universalLink) {

        // Open the settings sub-page requested by a pending universal link, then clear the link
        coroutineScope.launch {
            val universalLink = universalLinkHandlerViewModel.universalLink
            if (universalLink?.path == WFUniversalLinkPath.SETTINGS) {

                val subPath = universalLinkHandlerViewModel.universalLink?.subPath

                if (subPath is WFUniversalLinkSettingsPath) {

                    withContext(Dispatchers.IO) {

                        // The 2000 ms wait suspends without blocking a thread; navigate is then
                        // issued on the main dispatcher.
                        delay(2000)

                        withContext(Dispatchers.Main) {
                            manager.navigate(url = subPath.path)
                        }
                    }
                }

                // Cleanup runs for every settings link, including one whose sub-path is not a
                // settings path. It runs only after the delayed navigation returns; links to other
                // paths are left in place.
                universalLinkHandlerViewModel.cleanupViewModel()
            }
        }
    }

    // System bar colours are set only while this tab is active.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            navigationBarColor = WahooTheme.colors.backgroundPaperElevation4
        )
    }

    WFSettingsMFEView(
        modifier = modifier,
        settingsManager = manager,
        includeSafeAreaPadding = includeSafeAreaPadding,
        isActive = isActive,
        onBackPressed = onBackPressed,
    )
}
