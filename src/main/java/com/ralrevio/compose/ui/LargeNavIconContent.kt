/*
 * Invokes the supplied icon composable with the stored tint, leaving it to that icon how the color
 * is applied.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class LargeNavIconContent(
    private val navigationIcon: @Composable (Color) -> Unit,
    private val navigationIconTint: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        navigationIcon(navigationIconTint)
    }
}
