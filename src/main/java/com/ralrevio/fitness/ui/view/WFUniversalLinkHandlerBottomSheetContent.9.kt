package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

// Failed-status view: a warning icon, a title, a description and a close button.
@Composable
private fun FailedStatusContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The backdrop is errorMain at 20% alpha behind an icon tinted with full errorMain.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(color = WahooTheme.colors.errorMain.copy(alpha = 0.2f), shape = CircleShape)
                .circleLayout(),
            contentAlignment = Alignment.Center,
        ) {
            // The title doubles as the icon's content description, so screen readers announce the
            // failure heading.
            Image(
                painter = painterResource(R.drawable.ic_warning_outline),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(color = WahooTheme.colors.errorMain),
            )
        }
        WFText(
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            style = WahooTheme.font.weight.fontWeightsBold,
            size = WahooTheme.font.size.fontSizeLg,
        )
        WFText(
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            size = WahooTheme.font.size.fontSizeSm,
        )
        val close = stringResource(R.string.Close)
        // onDismissModal takes a completion callback; an empty one is passed so nothing else runs
        // after the dismissal. Keying remember on onDismissModal keeps the button's onClick the
        // same object across recompositions and rebuilds it only when the callback changes.
        val onDismiss = remember(onDismissModal) {
            { onDismissModal {} }
        }
        // CornerSize(50) is a percentage, so each corner's radius is half the button height, which
        // gives fully rounded ends.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingLg),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            title = close,
            onClick = onDismiss,
        )
    }
}
