/*
 * Shows a full-screen message for when no sensors have been found, with a warning icon, a heading
 * and a hint, and offers a single button to search again. The caller supplies the restart action,
 * and the view holds no state of its own.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.R
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFImage
import com.ralrevio.compose.ui.WFText

/**
 * The caller's modifier comes first in the chain, so the fill, background and padding added inside
 * are applied after it. onRestartSearch runs only when the button is tapped.
 */
@Composable
fun WFDevicesEmptyView(modifier: Modifier = Modifier, onRestartSearch: () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(WahooTheme.colors.backgroundDefault)
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one after the hint text share the spare height equally, so the
        // message block sits centred above the button. Without them, Arrangement.Top would stack
        // everything at the top.
        Spacer(Modifier.weight(1f))
        // The content description reuses the heading text, so screen readers announce the same
        // message.
        Image(
            painter = painterResource(id = R.drawable.ic_warning_outline),
            contentDescription = stringResource(R.string.Dont_see_your_sensors),
            modifier = Modifier.size(WahooTheme.dimens.iconSizeXLg),
            colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain))
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = stringResource(id = R.string.Dont_see_your_sensors),
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            fontSize = WahooTheme.font.size.fontSizeLg
        )
        // Centred alignment keeps wrapped lines of the longer hint balanced under the heading.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
            text = stringResource(id = R.string.Close_range_sensors_turn_off_devices),
            fontSize = WahooTheme.font.size.fontSizeSm,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.weight(1f))
        // CornerSize(50) is a percentage, so the button's ends become fully rounded.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            style = WFButtonStyle.PRIMARY,
            shape = RoundedCornerShape(CornerSize(50)),
            enabled = true,
            onClick = onRestartSearch) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                WFImage(R.drawable.ic_connect)
                WFText(
                    modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding),
                    text = stringResource(id = R.string.Keep_searching)
                )
            }
        }
        // Leaves a gap below the button so it does not touch the bottom edge.
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
    }
}
