package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.support.stdsensors.StdSensor

// Success state of the universal link bottom sheet: checkmark icon, title, optional
// description and a close button.
@Composable
private fun SuccessContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The circle is filled with successMain at 20% alpha, while the icon inside is tinted with
        // the full colour.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.successMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // The title doubles as the icon's content description, so screen readers announce it
            // for the checkmark.
            Image(
                painter = painterResource(id = R.drawable.ic_checkmark),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
            )
        }

        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )


        // An empty description emits no text at all, so its extra top padding is skipped as well.
        if (description.isNotEmpty()) {
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = description,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }

        val text = stringResource(id = R.string.Close)
        // A 50% corner size rounds each end into a half circle, giving a pill-shaped button at any
        // height.
        val shape = RoundedCornerShape(corner = CornerSize(percent = 50))
        // Remembered per onDismissModal, so the button gets the same lambda across recompositions
        // until the callback changes. The completion passed to onDismissModal is empty, so nothing
        // runs after dismissal.
        val onClick: () -> Unit = remember(onDismissModal) {
            { onDismissModal {} }
        }
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            shape = shape,
            text = text,
            onClick = onClick
        )
    }
}

private fun contentStatus(status: State<WFUniversalLinkProcessStatus>) = status.value

/**
 * Readers of this state see the new value on their next recomposition. Passing null stores null.
 */
internal fun setSensorSuggestion(state: MutableState<StdSensor?>, sensor: StdSensor?) {
    state.value = sensor
}
