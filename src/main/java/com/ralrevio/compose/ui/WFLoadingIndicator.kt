package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * Shows the loading drawable at the given size, tinted in color, which defaults to the
 * theme's primary text color.
 */
@Composable
fun WFLoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 30.dp,
    color: Color = WahooTheme.colors.textPrimary,
) {
    Image(
        painter = painterResource(id = R.drawable.ic_loading_indicator),
        contentDescription = "",
        modifier = modifier.size(size),
        colorFilter = ColorFilter.tint(color)
    )
}
