/*
 * Sets the status and navigation bar colours and icon tints from Compose through the Accompanist
 * system UI controller. Both composables apply them in a SideEffect, so the bars are set again
 * after each recomposition; the full-screen variant differs only in its navigation bar colour.
 */
package com.ralrevio.compose.util

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ralrevio.compose.theme.WahooTheme

/**
 * Both bars default to the theme's elevation-4 paper colour, with dark icons only outside system
 * dark theme, so light mode gets dark icons.
 */
@Composable
fun WFSystemBarsHandler(
    color: Color = WahooTheme.colors.backgroundPaperElevation4,
    darkIcons: Boolean = !isSystemInDarkTheme(),
    navigationBarColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    navigationBarDarkIcons: Boolean = !isSystemInDarkTheme(),
) {
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after each successful composition, so the window is updated with committed
    // parameters rather than mid-composition.
    SideEffect {
        systemUiController.setStatusBarColor(
            color = color,
            darkIcons = darkIcons
        )
        systemUiController.setNavigationBarColor(
            color = navigationBarColor,
            darkIcons = navigationBarDarkIcons
        )
    }
}

@Composable
fun WFFullScreenSystemBarsHandler(
    color: Color = WahooTheme.colors.backgroundPaperElevation4,
    darkIcons: Boolean = !isSystemInDarkTheme(),
    navigationBarColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    navigationBarDarkIcons: Boolean = !isSystemInDarkTheme(),
) {
    val systemUiController = rememberSystemUiController()
    // This is read during composition, so the SideEffect below captures its current value.
    val hasSoftKeys = WahooTheme.deviceSettings.hasSoftKeys

    SideEffect {
        systemUiController.setStatusBarColor(
            color = color,
            darkIcons = darkIcons
        )
        // Without soft keys the navigation bar is drawn transparent over full-screen content
        systemUiController.setNavigationBarColor(
            color = if (hasSoftKeys) navigationBarColor else Color.Transparent,
            darkIcons = navigationBarDarkIcons
        )
    }
}
