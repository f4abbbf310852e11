package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.ralrevio.compose.theme.WahooTheme

/**
 * Default header padding: no end padding.
 */
@Composable
fun wfHeaderPadding(
    top: Dp = WahooTheme.dimens.verticalPaddingMd,
    horizontal: Dp = WahooTheme.dimens.horizontalPadding,
    bottom: Dp = WahooTheme.dimens.verticalPaddingMd
): PaddingValues = PaddingValues(
    start = horizontal,
    top = top,
    bottom = bottom
)

/**
 * Common header
 *
 * @param modifier Modifier
 * @param text Label Text
 * @param textColor Default to textSecondary
 * @param paddingValues Can override when requires for specific screen
 * @param isTrailingAtEnd Is the trailing at end of screen (else at end of Label)
 * @param bottomContent Custom content below the label
 * @param trailing Custom content before the end of the screen
 */
@Composable
fun WFHeader(
    modifier: Modifier = Modifier,
    text: String,
    textColor: Color = WahooTheme.colors.textSecondary,
    paddingValues: PaddingValues = wfHeaderPadding(),

    isTrailingAtEnd: Boolean = false,
    bottomContent: @Composable (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null
) {
    // Padding comes after the caller's modifier, so any background or click area set by the caller
    // includes it. The default has no end padding, so trailing can reach the edge.
    Column(
        modifier = modifier.padding(paddingValues),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            WFText(
                text = text,
                color = textColor,
                fontSize = WahooTheme.font.size.fontSizeBase,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            )

            Spacer(
                modifier = Modifier
                    .then(
                        if (isTrailingAtEnd) {
                            // Weight takes the row width left over after the label and trailing,
                            // which pushes trailing to the end edge.
                            Modifier.weight(1f)
                        } else {
                            // A fixed gap the size of the horizontal padding keeps trailing right
                            // after the label instead.
                            Modifier.size(WahooTheme.dimens.horizontalPadding)
                        }
                    )
            )

            // Trailing ends of screen
            trailing?.invoke()
        }
        // Drawn below the whole row, inside the same padding.
        bottomContent?.invoke()
    }
}
