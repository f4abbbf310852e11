/*
 * Fixed dp sizes for the navigation bar's active indicator and its icons.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.ui.unit.dp

object WFNavigationBarTokens {
    val ActiveIndicatorHeight = 32.dp
    val ActiveIndicatorWidth = 64.dp
    val IconSize = 24.dp
}
