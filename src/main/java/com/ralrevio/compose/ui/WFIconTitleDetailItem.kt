/*
 * Lays out a list row as one Row: a fixed-size tinted icon with a spacer, a text column that takes
 * the remaining width, and a trailing chevron. The row has a minimum height and fills the width.
 * Every part is centred vertically, so a title alone and a title with a detail line both sit in
 * the middle of the row.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * List row: an optional icon, the title with an optional detail line under it, and an optional
 * chevron at the end edge. An icon of 0 draws none.
 */
@Composable
fun WFIconTitleDetailItem(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = 0,
    iconTint: Color = WahooTheme.colors.textPrimary,
    title: String,
    titleColor: Color = WahooTheme.colors.textPrimary,
    detail: String? = null,
    showChevron: Boolean = false,
) {
    // heightIn and fillMaxWidth come before padding, so the padding falls inside the minimum
    // height rather than being added to it.
    Row(
        modifier = modifier
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(horizontal = WahooTheme.dimens.horizontalPadding, vertical = WahooTheme.dimens.verticalPaddingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != 0) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = "",
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(iconTint)
            )
            // The spacer sits inside the icon check, so a row without an icon starts its text
            // right at the padding edge.
            Spacer(modifier = Modifier.width(WahooTheme.dimens.horizontalPadding))
        }
        // weight(1f) gives the column all the width left after the icon and chevron, which keeps
        // the chevron at the end edge even when the title is short.
        Column(modifier = Modifier.weight(1f)) {
            WFText(text = title, color = titleColor)
            // An empty detail is treated like null, so no blank second line is drawn.
            if (!detail.isNullOrEmpty()) {
                WFText(
                    text = detail,
                    color = WahooTheme.colors.textSecondary,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }
        }
        if (showChevron) {
            Image(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
            )
        }
    }
}
