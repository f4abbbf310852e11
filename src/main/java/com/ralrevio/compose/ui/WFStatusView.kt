/*
 * Draws a status card with an optional icon beside a title and detail text. When actions are
 * given, a row of equal-width text buttons sits beneath, separated by dividers. The passed style
 * supplies every colour: background fills the card, color tints the icon and all text, and
 * dividerColor draws each divider. Spacing, padding and sizes come from WahooTheme.dimens, and
 * type settings come from WahooTheme.font.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrevio.compose.theme.WahooTheme

@Composable
fun WFStatusView(
    modifier: Modifier = Modifier,
    style: WFStatusViewStyle = WFStatusViewStyle.DEFAULT,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    @DrawableRes icon: Int = 0,
    iconSize: Dp = WahooTheme.dimens.iconSize,
    customIcon: @Composable (() -> Unit)? = null,
    title: String,
    detail: String,
    actions: List<WFStatusViewAction> = emptyList()
) {
    WFCard(
        modifier = modifier,
        backgroundColor = style.background,
        shape = shape,
        elevation = elevation,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // spacedBy puts listItemSpacing only between children, so when no icon is drawn the
            // text column starts right at the start padding with no extra gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    ),
                horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                verticalAlignment = Alignment.Top
            ) {
                // customIcon takes precedence even when icon is non-zero. An icon of 0 means no
                // drawable, so painterResource is called only with a non-zero id.
                if (customIcon != null) {
                    customIcon()
                } else if (icon != 0) {
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = "",
                        modifier = Modifier
                            .size(iconSize),
                        colorFilter = ColorFilter.tint(style.color),
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    WFText(
                        text = title,
                        color = style.color,
                        textAlign = TextAlign.Start,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium
                    )

                    // This fixed 5.dp gap between title and detail does not follow the theme
                    // dimens.
                    Spacer(modifier = Modifier.size(5.dp))

                    WFText(
                        text = detail,
                        color = style.color,
                        textAlign = TextAlign.Start,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                        lineHeight = 19.6.sp
                    )

                }
            }
            // The divider and button row are emitted only when there is at least one action, so a
            // card without actions ends after the text row with no trailing divider.
            if (actions.isNotEmpty()) {
                WFDivider(color = style.dividerColor)
                // height(IntrinsicSize.Min) sizes the row to its children's minimum intrinsic
                // height. This gives the vertical dividers a bounded height that matches the
                // buttons.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A divider is placed before every action except the first, so n actions yield
                    // n-1 dividers. For example, three actions lay out as button, divider, button,
                    // divider, button.
                    actions.forEachIndexed { count, action ->
                        if (count > 0) {
                            WFDivider(color = style.dividerColor, isVertical = true)
                        }
                        // weight(1f) on each button splits the width left after the dividers
                        // equally. A 0.dp corner shape lets neighbouring buttons meet edge to
                        // edge.
                        TextButton(
                            onClick = action.onClick,
                            shape = RoundedCornerShape(0.dp),
                            modifier = Modifier.weight(1f)
                        ) {
                            // fillMaxWidth together with TextAlign.Center centres the label across
                            // the whole weighted cell, not just within the text's own width.
                            WFText(
                                modifier = Modifier.fillMaxWidth(),
                                text = action.text,
                                color = style.color,
                                textAlign = TextAlign.Center,
                                fontFamily = WahooTheme.font.buttonFontFamily,
                                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                                letterSpacing = WahooTheme.font.buttonLetterSpacing,
                            )
                        }
                    }
                }
            }
        }
    }
}
