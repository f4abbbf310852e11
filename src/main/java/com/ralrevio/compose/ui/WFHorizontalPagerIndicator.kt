/*
 * Draws a centered row of round dots, one per page, with the dot whose index equals the pager's
 * current page in the selected color. Reading currentPage here makes the row recompose on each
 * page change. The dot count comes from pageCount, not from the pager.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

@Composable
fun WFHorizontalPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    pageCount:Int,
    selectedPageColor: Color = WahooTheme.colors.actionActiveChannel,
    pageColor: Color = WahooTheme.colors.actionDisabled,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // With pageCount 3 and currentPage 1, dot 1 gets selectedPageColor and dots 0 and 2 get
        // pageColor. A count of zero or less draws nothing.
        repeat(pageCount) { iteration ->
            val color = if (pagerState.currentPage == iteration) selectedPageColor else pageColor
            // Padding comes before background, so the theme spacing stays outside the colored
            // circle, and size fixes the circle at 10 dp.
            Box(
                modifier = Modifier
                    .padding(
                        start = WahooTheme.dimens.horizontalPaddingMd,
                        top = WahooTheme.dimens.verticalPaddingMd,
                        end = WahooTheme.dimens.horizontalPaddingMd,
                        bottom = WahooTheme.dimens.verticalPaddingMd
                    )
                    .background(color, CircleShape)
                    .size(10.dp)

            )
        }
    }
}
