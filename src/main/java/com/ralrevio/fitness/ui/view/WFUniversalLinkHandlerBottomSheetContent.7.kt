package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

// Failed-to-find-sensor view: a warning icon inside a tinted circle, a title and
// description, and two buttons (one to retry and one to close the sheet).
@Composable
private fun FailedToFindSensorContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    // LocalContext can only be read during composition, so the context is captured here for the
    // retry click handler to use later.
    val ctx = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    WahooTheme.colors.warningMain.copy(alpha = 0.2f),
                    CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain)
            )
        }
        WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            textSize = WahooTheme.font.size.fontSizeLg,
            textWeight = WahooTheme.font.weight.fontWeightsBold
        )
        WFText(
            text = description,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
            color = WahooTheme.colors.textSecondary,
            textSize = WahooTheme.font.size.fontSizeSm,
            textAlign = TextAlign.Center,
        )
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingLg),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(id = R.string.FIRST_LAUNCH_Search_again),
            onClick = { model.retry(ctx) }
        )
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(id = R.string.Close),
            onClick = remember(onDismissModal) { { onDismissModal { } } }
        )
    }
}
