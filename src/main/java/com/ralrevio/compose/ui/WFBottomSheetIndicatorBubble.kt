package com.ralrevio.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * A visual indicator bubble to be placed at the top of a bottom sheet.
 *
 * @param indicatorWidth The width of the Indicator bubble.
 * @param indicatorHeight The height of the Indicator bubble.
 * @param indicatorRadius The corner radius of the Indicator bubble.
 * @param indicatorColor The color of the Indicator bubble.
 * @param topPadding A space to be placed above the Indicator.
 * @param bottomPadding A space to be placed below the Indicator.
 */
@Composable
fun WFBottomSheetIndicatorBubble(
    modifier: Modifier = Modifier,
    indicatorWidth: Dp = WahooTheme.dimens.bottomSheetIndicatorWidth,
    indicatorHeight: Dp = WahooTheme.dimens.bottomSheetIndicatorHeight,
    indicatorRadius: Dp = WahooTheme.dimens.bottomSheetCornerRadius,
    indicatorColor: Color = WahooTheme.colors.textDisabled,
    topPadding: Dp = WahooTheme.dimens.bottomSheetIndicatorTopPadding,
    bottomPadding: Dp = WahooTheme.dimens.bottomSheetIndicatorBottomPadding
) {
    // Lookups by the "sheetIndicator" tag depend on this exact string.
    Column(
        modifier = modifier.testTag("sheetIndicator"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Modifier.size sets width as well as height, so a padding larger than indicatorWidth
        // widens the column.
        Spacer(modifier = Modifier.size(topPadding))
        // Clipping before background keeps the fill inside the rounded shape; in the reverse order
        // the corners would be painted square.
        Box(
            modifier = Modifier
                .size(indicatorWidth, indicatorHeight)
                .clip(RoundedCornerShape(indicatorRadius))
                .background(indicatorColor)
        )
        Spacer(modifier = Modifier.size(bottomPadding))
    }
}
