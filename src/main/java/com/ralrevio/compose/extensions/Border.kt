package com.ralrevio.compose.extensions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The constructor is private, so outside code cannot call it directly.
 */
data class Border private constructor(
    val strokeWidth: Dp,
    val color: Color
)
