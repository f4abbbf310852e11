/*
 * Renders a full-width list row with an optional tinted icon, a title, optional caller-supplied
 * content and a trailing radio button. Selection is owned by the caller through isSelected and
 * onSelected. The row keeps only its vertical padding as local state. That padding starts from the
 * top of contentPadding and switches to the theme's vertical padding once the title wraps. Start
 * and end padding are resolved for left-to-right layout.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.wfRadioButtonColors

@Composable
fun WFTitleRadioButtonItem(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes icon: Int = 0,
    iconSize: Dp = WahooTheme.dimens.iconSize,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = WahooTheme.dimens.horizontalPadding,
            vertical = 4.dp
        ),
    isSelected: Boolean = false,
    spacerContent: (@Composable (Modifier) -> Unit)? = null,
    onSelected: () -> Unit
) {
    // One value serves as both top and bottom padding. It is remembered without a key, so it keeps
    // its first value across recompositions until onTextLayout replaces it, and that write
    // triggers recomposition.
    var contentPaddingVertical by remember { mutableStateOf(contentPadding.calculateTopPadding()) }
    val verticalPadding = WahooTheme.dimens.verticalPadding

    Row(
        modifier = modifier
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(
                start = contentPadding.calculateStartPadding(LayoutDirection.Ltr),
                end = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
                top = contentPaddingVertical,
                bottom = contentPaddingVertical
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An id of 0 is the default and means no icon, so neither the image nor its gap is laid
        // out.
        if (icon != 0) {
            Image(
                painter = painterResource(id = icon),
                modifier = Modifier.size(iconSize),
                contentDescription = "",
                colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
            )
            Spacer(Modifier.width(WahooTheme.dimens.horizontalPadding))
        }

        // Exactly one child gets weight 1f and so pushes the radio button to the end. Without
        // spacerContent, the title takes that weight. With spacerContent, the title keeps its
        // natural width and the weight goes to the caller's content.
        val spacerModifier = (if (spacerContent == null) Modifier.weight(1f) else Modifier)

        WFText(
            modifier = spacerModifier,
            text = title,
            // A title that wraps onto several lines switches to the theme's vertical padding
            onTextLayout = { if (it.lineCount > 1) contentPaddingVertical = verticalPadding }
        )

        // Callers must apply the passed modifier, or the remaining width is left unfilled.
        spacerContent?.invoke(Modifier.weight(1f))

        // The start padding keeps the button one horizontal padding away from the title or the
        // custom content.
        RadioButton(
            selected = isSelected,
            modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding),
            onClick = onSelected,
            colors = wfRadioButtonColors()
        )
    }
}
