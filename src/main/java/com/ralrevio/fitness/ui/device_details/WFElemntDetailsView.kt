/*
 * Shows the device configuration screen by embedding the settings micro front end view, with a
 * route built from the app token. While the screen is active, it sets the system bar colour to the
 * elevated paper background. When the tab bar is hidden, it adds navigation bar padding. Scaffold
 * state and settings manager are remembered across recompositions and handed to WFSettingsMFEView,
 * together with the active and tab bar flags.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.ui.view.rememberSettingsManager

/**
 * Device configuration screen hosted in the settings micro front end view.
 */
@Composable
fun WFElemntDetailsView(
    modifier: Modifier = Modifier,
    appToken: String,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    onNavigateUp: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val settingsManager = rememberSettingsManager()

    if (isActive) {
        WFSystemBarsHandler(color = WahooTheme.colors.backgroundPaperElevation4)
    }

    // With the tab bar visible the caller's modifier passes through unchanged; otherwise
    // navigation bar padding is appended after it.
    val modifierWithOffset = modifier
        .then(if (!isTabBarVisible) Modifier.navigationBarsPadding() else Modifier)

    // The token is inserted as is, e.g. "abc" gives the route "device-config/abc/".
    WFSettingsMFEView(
        modifier = modifierWithOffset,
        settingsManager = settingsManager,
        scaffoldState = scaffoldState,
        isActive = isActive,
        isTabBarVisible = isTabBarVisible,
        route = "device-config/%s/".format(appToken),
        onBackPressed = onNavigateUp
    )
}
