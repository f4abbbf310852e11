/*
 * Builds a clickable list row from a Row that holds a weighted text column and slots supplied by
 * the caller. The whole row, padding included, is the click target, and each optional slot draws
 * nothing when it is null.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme

/**
 * Clickable list row: the headline with optional supporting content under it, and optional
 * trailing content at the end edge.
 */
@Composable
fun WFListItem(
    modifier: Modifier = Modifier,
    headline: String,
    supportingText: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the ripple and the touch area cover the padded row, not
    // just its content.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(horizontal = WahooTheme.dimens.horizontalPadding, vertical = WahooTheme.dimens.verticalPaddingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The end padding keeps the text from touching the trailing content, and weight(1f) pushes
        // that content to the end edge.
        Column(modifier = Modifier.weight(1f).padding(end = WahooTheme.dimens.horizontalPadding)) {
            WFText(text = headline, fontWeight = WahooTheme.font.weight.fontWeightsMedium)
            supportingText?.invoke()
        }
        trailingContent?.invoke()
    }
}
