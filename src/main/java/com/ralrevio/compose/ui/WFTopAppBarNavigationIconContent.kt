/*
 * Calls the caller's icon composable with the tint, leaving it to that lambda how the tint is
 * applied.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun WFTopAppBarNavigationIconContent(
    navigationIcon: @Composable (Color) -> Unit,
    navigationIconTint: Color
) {
    navigationIcon.invoke(
        navigationIconTint
    )
}
