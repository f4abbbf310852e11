package com.ralrevio.compose.ui

import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.ralrevio.compose.theme.WahooTheme

object WFTextFieldDefaults {

    /**
     * The recommended background color of a text field.
     */
    val backgroundColor: Color
        /**
         * Read from WahooTheme, so this must be read during composition.
         */
        @Composable
        get() = WahooTheme.colors.inputFilledEnabledFill

    /**
     * The recommended shape for the TextField background.  This will handle rounding all top
     * corners and leaving the bottom corners perfectly square.
     */
    val shape: Shape
        /**
         * The top radii come from MaterialTheme.shapes.small, so they follow the theme's small
         * shape. A new shape is built on each read.
         */
        @Composable
        get() = MaterialTheme.shapes.small.copy(
            bottomStart = ZeroCornerSize,
            bottomEnd = ZeroCornerSize
        )
}
