/*
 * Draws one tappable list row: a square-cornered button with theme padding whose content is a row
 * of a leading icon, the label and an optional trailing chevron. Subclasses change only the icon,
 * by overriding IconContent, which Content calls first inside the row. The base class keeps the
 * layout and picks the colours. A destructive option draws its label in the theme's error colour
 * instead of the primary text colour.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

open class WFOption(
    val text: String,
    val isDestructive: Boolean = false,
    val showIndicator: Boolean = false,
    val key : Int
) {
    // Leading icon of the row; the base option shows none.
    @Composable
    internal open fun IconContent(){}

    /**
     * onClick is passed straight to WFButton, so the whole padded row is the touch target, not
     * just the label.
     */
    @Composable
    fun Content(
        style: WFButtonStyle = WFButtonStyle.SHEET_LIST_ITEM,
        isCenterAligned: Boolean = false,
        onClick: () -> Unit
    ) {
        // heightIn sets only a minimum, so a short label still gets the theme's list-item height
        // and a label that wraps makes the row taller.
        WFButton(
            modifier = Modifier
                .heightIn(min = WahooTheme.dimens.minListItemHeight),
            style = style,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
            onClick = onClick
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon goes first so it stays at the start edge even when a centring spacer
                // follows it.
                IconContent()
                // The spacer and the label both have weight 1f, so they split the width left after
                // the icon and chevron. For example, 200dp left gives 100dp to each, and the label
                // starts halfway across that span.
                if (isCenterAligned) {
                    Spacer(Modifier.weight(1f))
                }
                // The weight lets the label take the free width, which pushes the chevron to the
                // end edge.
                WFText(
                    modifier = Modifier.weight(1f),
                    text = text,
                    color = if (isDestructive) {
                        WahooTheme.colors.errorMain
                    } else {
                        WahooTheme.colors.textPrimary
                    }
                )
                if (showIndicator) {
                    // The chevron reuses the label as its content description and is always tinted
                    // actionActive, even when the option is destructive.
                    Image(
                        painter = painterResource(R.drawable.ic_chevron_right),
                        contentDescription = text,
                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
                    )
                }
            }
        }
    }
}
