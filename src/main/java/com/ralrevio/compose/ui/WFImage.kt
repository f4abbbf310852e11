/*
 * Draws a drawable, loaded through painterResource, in a foundation Image, and adds a size
 * modifier after the caller's modifier so the image is square at the theme's icon size.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.theme.WahooTheme

/**
 * Drawable resource drawn at the theme's icon size.
 */
@Composable
fun WFImage(
    @DrawableRes id: Int,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Image(
        painter = painterResource(id = id),
        contentDescription = contentDescription,
        modifier = modifier.size(WahooTheme.dimens.iconSize),
    )
}
