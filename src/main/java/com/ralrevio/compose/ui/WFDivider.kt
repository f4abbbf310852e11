package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme

/**
 * It draws a vertical or horizontal line depending on [isVertical] flag
 *
 * @param modifier Modify the composable
 * @param color Color of the divider
 * @param thickness thickness of the divider; default to [Dimensions.dividerSize]
 * @param startIndent indent for the divider
 * @param isVertical divider line to be drawn as a vertical line or a horizontal line.
 * For drawing a vertical line, set this flag to true
 */
@Composable
fun WFDivider(
    modifier: Modifier = Modifier,
    color: Color = WahooTheme.colors.dividerDivider,
    thickness: Dp = WahooTheme.dimens.dividerSize,
    startIndent: Dp = 0.dp,
    isVertical: Boolean = false
) {
    // Compose currently only allows horizontal line to be drawn
    // however we can draw a vertical line by setting modifiers.
    if (isVertical) {
        // The material Divider only draws horizontally, so the vertical line comes from these
        // modifiers. They are applied before the Divider's own sizing and take precedence, which
        // is why thickness sets the width here instead of being passed through.
        Divider(
            modifier = modifier.fillMaxHeight().width(thickness),
            color = color,
            startIndent = startIndent
        )
    } else {
        // Positional arguments follow Divider's parameter order of modifier, color, thickness and
        // startIndent.
        Divider(modifier, color, thickness, startIndent)
    }
}
