/*
 * Shows a status as a round badge holding an icon or a spinner, stacked above centered bold text.
 * WFFwuStatusImageTextContent builds a centered column and hands icon, color, description and
 * loading flag to WFFwuStatusImageContent, and the text to WFFwuStatusTextContent. The two inner
 * composables share no state and can also be used alone. One color fills the badge at 20% alpha
 * and draws the icon or spinner at full strength.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText

/**
 * The caller's modifier goes on the outer column only, and fillMaxWidth is always added to it. The
 * icon and contentDescription are used only when isLoading is false.
 */
@Composable
fun WFFwuStatusImageTextContent(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes icon: Int = 0,
    color: Color,
    contentDescription: String = "",
    isLoading: Boolean = false,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WFFwuStatusImageContent(
            icon = icon,
            color = color,
            contentDescription = contentDescription,
            isLoading = isLoading
        )

        // The top padding sets the gap between the badge and the text. fillMaxWidth gives the
        // centered text the whole column width to wrap in.
        WFFwuStatusTextContent(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingMd
                ),
            text = text
        )
    }
}

@Composable
fun WFFwuStatusImageContent(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    color: Color,
    contentDescription: String,
    isLoading: Boolean,
) {
    // The badge is an iconSizeXXLg box with a circle behind it, filled with the given color at
    // alpha 0.2, then passed through circleLayout.
    Box(
        modifier = modifier
            .size(WahooTheme.dimens.iconSizeXXLg)
            .background(
                color = color.copy(alpha = 0.2f),
                shape = CircleShape
            )
            .circleLayout(),
        contentAlignment = Alignment.Center
    ) {
        // Spinner and image both take iconSizeXLg, so toggling isLoading swaps the content without
        // resizing the badge.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeXLg),
                color = color,
                strokeWidth = 2.dp,
                strokeCap = StrokeCap.Round
            )
        } else {
            // The tint replaces the drawable's own colors with the status color.
            Image(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeXLg),
                colorFilter = ColorFilter.tint(color)
            )
        }
    }
}

@Composable
fun WFFwuStatusTextContent(
    modifier: Modifier = Modifier,
    text: String,
) {
    // The text is always centered, sized fontSizeLg and bold. The caller controls only the
    // modifier and the string.
    WFText(
        modifier = modifier,
        text = text,
        textAlign = TextAlign.Center,
        fontSize = WahooTheme.font.size.fontSizeLg,
        fontWeight = WahooTheme.font.weight.fontWeightsBold
    )
}
