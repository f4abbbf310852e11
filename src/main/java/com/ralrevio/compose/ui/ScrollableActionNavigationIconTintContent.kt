/*
 * Adapts the tinted icon lambda into an argument-free composable that IconButton content can call.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ScrollableActionNavigationIconTintContent(
    private val navigationIcon: @Composable (tint: Color) -> Unit,
    private val navigationIconTint: Color,
) {

    @Composable
    operator fun invoke() {
       // The tint is fixed when this object is built and passed on each time it is drawn.
       navigationIcon(navigationIconTint)
    }
}
