package com.ralrevio.compose.extensions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The constructor is private, so outside code makes a border through the companion's invoke.
 */
data class Border private constructor(
    val strokeWidth: Dp,
    val color: Color
) {
    companion object {
        operator fun invoke(size: Dp, color: Color) = Border(strokeWidth = size, color = color)
    }
}
