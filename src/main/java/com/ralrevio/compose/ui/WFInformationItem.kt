/*
 * Renders a full-width, horizontally centered information block with an optional icon, a title, a
 * centered detail line in the theme's secondary text color, and an optional full-width button. The
 * icon comes from either a caller-supplied composable or a drawable resource, and every element
 * that is shown is separated from the next by a Spacer of the theme's vertical padding.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * An icon value of 0 means no drawable; title and detail are always shown.
 */
@Composable
fun WFInformationItem(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = 0,
    iconTint: Color = WahooTheme.colors.textPrimary,
    iconSize: Dp = WahooTheme.dimens.iconSize,
    customIcon: @Composable (() -> Unit)? = null,
    title: String,
    detail: String,
    buttonText: String? = null,
    buttonOnClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A supplied customIcon takes precedence over icon, so icon, iconTint and iconSize are
        // then ignored.
        if (customIcon != null) {
            customIcon()
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
        } else if (icon != 0) {
            // The drawable is sized to iconSize and tinted with iconTint, overriding its own
            // colors.
            Image(
                painter = painterResource(id = icon),
                contentDescription = "",
                modifier = Modifier.size(iconSize),
                colorFilter = ColorFilter.tint(iconTint)
            )
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
        }
        WFText(
            text = title
        )
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
        WFText(
            text = detail,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center
        )
        // The button appears only when both buttonText and buttonOnClick are non-null; supplying
        // just one of them shows nothing.
        if (buttonText != null && buttonOnClick != null) {
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
            // CornerSize(50) is 50 percent of the button's size, which gives fully rounded
            // pill-shaped ends.
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                style = WFButtonStyle.FLAT_BORDERED,
                shape = RoundedCornerShape(CornerSize(50)),
                text = buttonText,
                onClick = buttonOnClick
            )
        }
    }
}
