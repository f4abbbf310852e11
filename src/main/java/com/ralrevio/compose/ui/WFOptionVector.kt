/*
 * An option row whose leading icon is an ImageVector, drawn with the Material Icon composable. It
 * uses the same colour fallback, size and trailing gap as WFOptionPhoto, so rows of both kinds
 * line up their labels in a list.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralrevio.compose.theme.WahooTheme

class WFOptionVector(
    private val icon: ImageVector,
    private val iconColor: Color? = null,
    text: String,
    isDestructive: Boolean = false,
    showIndicator: Boolean = false,
    key : Int
) : WFOption(text,isDestructive,showIndicator,key) {

    @Composable
    override fun IconContent() {
        // A null iconColor falls back to textPrimary, which is the colour a non-destructive label
        // uses.
        val color = iconColor ?: WahooTheme.colors.textPrimary
        Icon(
            imageVector = icon,
            contentDescription = "",
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            tint = color
        )
        // This gap matches the row's horizontal padding, so the label starts the same distance
        // from the icon in every option.
        Spacer(Modifier.size(WahooTheme.dimens.horizontalPadding))
    }
}
