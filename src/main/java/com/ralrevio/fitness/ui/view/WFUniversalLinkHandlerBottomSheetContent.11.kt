package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText

// Lays out a circular progress indicator above a bold title and a secondary description.
@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
) {
    // fillMaxWidth gives CenterHorizontally the full width to center across.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = WahooTheme.dimens.verticalPadding,
                start = WahooTheme.dimens.horizontalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tint is the spinner's infoMain color at 20% alpha, so the circle reads as a faint
        // backdrop in the same hue. Size comes before background, so the circle fills exactly
        // iconSizeLg.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center,
        ) {
            // Being iconSizeMed inside the iconSizeLg box leaves a band of the tinted circle
            // around the arc. No progress value is passed, so it spins indefinitely.
            CircularProgressIndicator(
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                color = WahooTheme.colors.infoMain,
                strokeWidth = 2.dp,
                strokeCap = StrokeCap.Round
            )
        }

        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
        )

        // The 50.dp adds to the column's own bottom padding. Center alignment keeps wrapped lines
        // centered.
        WFText(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPaddingMd,
                bottom = 50.dp
            ),
            text = description,
            textColor = WahooTheme.colors.textSecondary,
            textAlignment = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )
    }
}
