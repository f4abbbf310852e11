/*
 * Renders a static offline screen that holds no state of its own. A tinted cloud icon, a bold
 * heading and a smaller hint sit between two spacers of equal weight, and a full-width retry
 * button follows with a small gap under it. Its only behaviour is passing the button's click to
 * the caller's onRetry.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

@Composable
fun WFMFEOfflineStateView(modifier: Modifier = Modifier, onRetry: () -> Unit) {
    // Modifier order matters here. The navigation-bar and horizontal padding come before
    // background, so the background colour fills only the padded inner area and not the insets.
    Column(
        modifier = modifier
            .navigationBarsPadding()
            .applyHorizontalPadding(
                viewWidth = WahooTheme.deviceSettings.screenWidthDp,
            )
            .background(WahooTheme.colors.backgroundDefault),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one after the hint both have weight 1, so leftover height is split
        // evenly and the icon and texts stay centred in the space above the button.
        Spacer(Modifier.weight(1F))

        // contentDescription reuses the heading string, so accessibility services announce the
        // same offline message.
        Image(
            painter = painterResource(id = R.drawable.ic_cloud_offline),
            contentDescription = stringResource(R.string.Youre_offline),
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeXLg),
            colorFilter = ColorFilter.tint(
                WahooTheme.colors.textPrimary
            ),
        )

        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = stringResource(R.string.Youre_offline),
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
            fontSize = WahooTheme.font.size.fontSizeLg,
        )

        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
            text = stringResource(R.string.Connect_to_the_internet_then_try_again),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )

        Spacer(Modifier.weight(1F))

        // RoundedCornerShape(50) is a percentage, so each corner radius is half the button's
        // height, which gives fully rounded ends.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onRetry,
            text = stringResource(R.string.Retry),
            shape = RoundedCornerShape(50)
        )

        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
    }
}
