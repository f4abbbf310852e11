package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.wFSwitchColors

/**
 * List row with a title at the start and a switch at the end edge.
 */
@Composable
fun WFTitleSwitchItem(
    modifier: Modifier = Modifier,
    title: String,
    checked: Boolean,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = WahooTheme.dimens.horizontalPadding,
        vertical = WahooTheme.dimens.verticalPaddingMd,
    ),
    onCheckedChange: (Boolean) -> Unit,
) = WFTitleDetailSwitchItem(
    modifier = modifier,
    title = title,
    checked = checked,
    contentPadding = contentPadding,
    onCheckedChange = onCheckedChange,
)

/**
 * List row with a title, an optional detail line under it, and a switch at the end edge.
 */
@Composable
fun WFTitleDetailSwitchItem(
    modifier: Modifier = Modifier,
    title: String,
    detail: String? = null,
    checked: Boolean,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = WahooTheme.dimens.horizontalPadding,
        vertical = WahooTheme.dimens.verticalPaddingMd,
    ),
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = modifier
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f).padding(end = WahooTheme.dimens.horizontalPadding)) {
            WFText(text = title)
            if (!detail.isNullOrEmpty()) {
                WFText(
                    text = detail,
                    color = WahooTheme.colors.textSecondary,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = wFSwitchColors())
    }
}
