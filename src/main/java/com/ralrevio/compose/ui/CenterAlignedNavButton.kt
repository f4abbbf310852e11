/*
 * Builds the icon button for the center-aligned navigation slot. It hands clicks to
 * CenterAlignedNavClick and drawing to CenterAlignedNavIconContent, giving each the values it was
 * built with.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CenterAlignedNavButton(
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
    private val navigationIcon: @Composable (Color) -> Unit,
    private val navigationIconTint: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A fresh click handler and content object are built each time invoke runs, and they hold
        // only these constructor values.
        IconButton(
            onClick = CenterAlignedNavClick(
                onNavigationIconClicked = onNavigationIconClicked,
                context = context
            ),
            content = { CenterAlignedNavIconContent(
                navigationIcon = navigationIcon,
                navigationIconTint = navigationIconTint
            )() }
        )
    }
}
