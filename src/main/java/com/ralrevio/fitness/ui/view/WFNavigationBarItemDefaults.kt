/*
 * Builds the color set for a navigation bar item, reading each default from the current theme, so
 * it can only be called during composition. Every parameter defaults to the primary text color
 * except the selected indicator, which uses the theme's selected-state color. Callers can override
 * single entries by name, and the rest keep their defaults.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.theme.WahooTheme

object WFNavigationBarItemDefaults {

    @Composable
    fun colors(
        selectedIconColor: Color = WahooTheme.colors.textPrimary,
        unselectedIconColor: Color = WahooTheme.colors.textPrimary,
        selectedIndicatorColor: Color = WahooTheme.colors.primaryStatesSelected,
        selectedTextColor: Color = WahooTheme.colors.textPrimary,
        unselectedTextColor: Color = WahooTheme.colors.textPrimary,
        disabledIconColor: Color = WahooTheme.colors.textPrimary,
        disabledTextColor: Color = WahooTheme.colors.textPrimary,
    ): WFNavigationBarItemColors =
        WFNavigationBarItemColors(
            selectedIconColor = selectedIconColor,
            unselectedIconColor = unselectedIconColor,
            selectedIndicatorColor = selectedIndicatorColor,
            selectedTextColor = selectedTextColor,
            unselectedTextColor = unselectedTextColor,
            disabledIconColor = disabledIconColor,
            disabledTextColor = disabledTextColor,
        )
}
