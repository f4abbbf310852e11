package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme

/**
 * List row showing a title at the start and its value at the end edge.
 */
@Composable
fun WFTitleItem(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
) {
    Row(
        modifier = modifier
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(horizontal = WahooTheme.dimens.horizontalPadding, vertical = WahooTheme.dimens.verticalPaddingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        WFText(
            modifier = Modifier.weight(1f).padding(end = WahooTheme.dimens.horizontalPadding),
            text = title,
        )
        WFText(
            text = value,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.End,
        )
    }
}
