/*
 * An option row whose leading icon is a drawable resource, drawn as an Image. It is tinted with
 * iconColor, or with the theme's primary text colour when that is null. The base Content calls
 * IconContent at the start of the row, and the spacer after the image puts a gap of the horizontal
 * padding before the label.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.theme.WahooTheme

/**
 * icon is a resource id given to painterResource, so it must name a drawable that painterResource
 * can load.
 */
class WFOptionPhoto(
    private val icon: Int,
    private val iconColor: Color? = null,
    text: String,
    isDestructive: Boolean = false,
    showIndicator: Boolean = false,
    key : Int
) : WFOption(text,isDestructive,showIndicator,key) {

    @Composable
    override fun IconContent() {
        val color = iconColor ?: WahooTheme.colors.textPrimary
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(color)
        )
        Spacer(Modifier.size(WahooTheme.dimens.horizontalPadding))
    }
}
