package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable

/**
 * Holds the dismiss state so the row body receives it each time it is invoked.
 */
internal class WFSwipeToDismissRowContent(
    private val content: @Composable() (DismissState) -> Unit,
    private val state: DismissState
) {
    @Composable
    fun RowScope.invoke() = content(state)
}
