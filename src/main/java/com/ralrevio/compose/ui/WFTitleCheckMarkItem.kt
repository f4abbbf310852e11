/*
 * Draws a full-width list row with an optional leading image, a title, and a check mark that fades
 * in or out with isChecked. The row's vertical padding is kept in remembered state. It starts at
 * the top of contentPadding and switches to the theme's vertical padding once the title's text
 * layout reports more than one line, which recomposes the row with the new padding.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme

@Composable
fun WFTitleCheckMarkItem(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes icon: Int = 0,
    iconSize: Dp = WahooTheme.dimens.iconSize,
    iconTint: Color = WahooTheme.colors.infoMain,
    contentPadding: PaddingValues = PaddingValues(
        start = WahooTheme.dimens.horizontalPadding,
        top = 4.dp,
        end = WahooTheme.dimens.horizontalPadding,
        bottom = 4.dp
    ),
    isChecked: Boolean = false
) {
    // This is remembered without keys, so a later contentPadding with a different top does not
    // reset it. Nothing here sets it back after a multi-line layout, so a title that later fits on
    // one line keeps the larger padding.
    val topPadding = remember {
        mutableStateOf(
            contentPadding.calculateTopPadding()
        )
    }

    val verticalPadding = WahooTheme.dimens.verticalPadding
    // Multi-line titles switch the vertical padding to the theme's vertical padding
    val onTextLayout = remember(verticalPadding) {
        { result: TextLayoutResult ->
            if (result.lineCount > 1) {
                topPadding.value = verticalPadding
            }
            Unit
        }
    }

    // Start and end are resolved for left-to-right, so start is always the left side. Top and
    // bottom both take the state value, so contentPadding's bottom is never read.
    Row(
        modifier = modifier
            .heightIn(min = WahooTheme.dimens.minListItemHeight)
            .fillMaxWidth()
            .padding(
                start = contentPadding.calculateStartPadding(LayoutDirection.Ltr),
                top = topPadding.value,
                end = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
                bottom = topPadding.value,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An icon value of 0 means no resource, so neither the image nor its trailing spacer is
        // drawn.
        if (icon != 0) {

            // The image is sized by iconSize but tinted with the theme's primary text colour;
            // iconTint only colours the check mark.
            Image(
                painter = painterResource(id = icon),
                contentDescription = "",
                modifier = Modifier.size(iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
            )
            Spacer(modifier = Modifier.width(WahooTheme.dimens.horizontalPadding))
        }


        WFText(
            text = title,
            onTextLayout = onTextLayout,
        )
        // This takes all leftover width, pushing the check mark to the end of the row.
        Spacer(modifier = Modifier.weight(1f))
        // The check mark uses the theme's icon size rather than iconSize, and uses the title as
        // its content description.
        WFAnimatedVisibility(
            visible = isChecked,
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = title,
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    tint = iconTint
                )
            }
        )
    }
}
