/*
 * Draws the caller's navigation icon by invoking its composable with the stored tint color, each
 * time it is composed.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class MediumNavIconContent(
    private val navigationIcon: @Composable (Color) -> Unit,
    private val navigationIconTint: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        navigationIcon(navigationIconTint)
    }
}
