/*
 * Wraps a tinted info icon in a material IconButton, which gives the click handling and the touch
 * target; the icon's size comes from the theme and its tint from the top app bar defaults.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * Information icon button, as used in top app bar actions.
 */
@Composable
fun InfoButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier goes on the button, not the icon, so it places the whole touch target.
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(
            painter = painterResource(id = R.drawable.ic_info_outline),
            contentDescription = "info",
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            tint = WFTopAppBarDefaults.navigationIconTint,
        )
    }
}
