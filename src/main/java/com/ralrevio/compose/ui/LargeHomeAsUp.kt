/*
 * Fills the navigation slot of the large top app bar. When enabled, it provides a ripple colored
 * with the theme's primaryStatesSelected and composes a LargeNavButton inside it.
 * LargeTopAppBarContent builds one on each composition and invokes it. The button then passes taps
 * to LargeNavClick and drawing to LargeNavIconContent.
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

@OptIn(ExperimentalMaterial3Api::class)
internal class LargeHomeAsUp(private val homeAsUpEnabled: Boolean,
                            private val onNavigationIconClicked: (() -> Unit)?,
                            private val context: Context,
                            private val navigationIcon: @Composable (Color) -> Unit,
                            private val navigationIconTint: Color
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // If the flag is false, the slot emits nothing and the bar has no back control.
        if (homeAsUpEnabled) {
            // Scoping the ripple here keeps the override away from the bar's title and actions.
            CompositionLocalProvider(
                LocalRippleConfiguration provides RippleConfiguration(
                    color = WahooTheme.colors.primaryStatesSelected
                ),
                content = { LargeNavButton(
                    onNavigationIconClicked = onNavigationIconClicked,
                    context = context,
                    navigationIcon = navigationIcon,
                    navigationIconTint = navigationIconTint
                )() }
            )
        }
    }
}
