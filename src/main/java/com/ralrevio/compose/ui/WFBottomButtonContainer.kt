/*
 * Builds a bottom bar whose divider thickness, divider color and inner padding all come from
 * WahooTheme, so callers supply only the trailing content and an optional outer modifier.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.Border
import com.ralrevio.compose.extensions.border
import com.ralrevio.compose.theme.WahooTheme

/**
 * Places [content] at the end of a row, after a flexible spacer, below a divider border.
 */
@Composable
fun WFBottomButtonContainer(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The theme border is chained after the caller's modifier, so its size and color cannot be
    // changed through parameters.
    Row(
        modifier = modifier.border(
            top = Border(
                size = WahooTheme.dimens.dividerSize,
                color = WahooTheme.colors.dividerDivider
            )
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With weight 1f the spacer takes whatever width the Box leaves, which is what pushes the
        // Box to the end despite Arrangement.Start.
        Spacer(modifier = Modifier.weight(1f))
        // Theme padding surrounds content on all four sides inside this Box.
        Box(
            modifier = Modifier.padding(
                PaddingValues(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                )
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // Content sits at the padded box's top-start corner.
            content()
        }
    }
}
