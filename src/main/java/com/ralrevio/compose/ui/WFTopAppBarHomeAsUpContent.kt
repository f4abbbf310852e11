/*
 * Public counterpart of WFScrollableTopAppBarHomeAsUpContent with the same body. When
 * homeAsUpEnabled is true it composes the back button under a ripple coloured with the theme's
 * primaryStatesSelected; otherwise it composes nothing.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.theme.WahooTheme

@Composable
fun WFTopAppBarHomeAsUpContent(
    homeAsUpEnabled: Boolean,
    navigationIconTint: Color,
    context: Context,
    navigationIcon: @Composable (Color) -> Unit,
    onNavigationIconClicked: (() -> Unit)?
) {
    if (homeAsUpEnabled) {
        // The provider scopes the ripple colour to the back button, leaving content outside this
        // block unaffected.
        CompositionLocalProvider(
            LocalRippleConfiguration provides RippleConfiguration(
                color = WahooTheme.colors.primaryStatesSelected
            )
        ) {
            WFTopAppBarBackButtonContent(
                onNavigationIconClicked, context, navigationIcon, navigationIconTint
            )
        }
    }
}
