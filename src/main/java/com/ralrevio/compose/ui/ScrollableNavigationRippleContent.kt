/*
 * Emits the scrollable bar's navigation icon only when up navigation is on. It scopes a ripple
 * coloured with the theme's selected-state primary colour to that icon.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.theme.WahooTheme

internal class ScrollableNavigationRippleContent(
    private val homeAsUpEnabled: Boolean,
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
    private val navigationIcon: @Composable (tint: Color) -> Unit,
    private val navigationIconTint: Color,
) {

    /**
     * The opt-in is required because the ripple configuration APIs are experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // If false, the composable emits nothing, leaving the navigation slot empty and the click
        // handler unused.
        if (homeAsUpEnabled) {
            val rippleConfiguration = RippleConfiguration(
                color = WahooTheme.colors.primaryStatesSelected,
            )
            val iconContent = ScrollableNavigationIconContent(
                onNavigationIconClicked = onNavigationIconClicked,
                context = context,
                navigationIcon = navigationIcon,
                navigationIconTint = navigationIconTint
            )
            // Providing the configuration only around the icon keeps other ripples outside this
            // subtree unchanged.
            CompositionLocalProvider(
                LocalRippleConfiguration provides rippleConfiguration,
                content = { iconContent() }
            )
        }
    }
}
