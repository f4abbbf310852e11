/*
 * Lays out a row with a left column holding a title, an optional secondary-colored description and
 * a spinner, and a drawable image of fixed size on the right. The spinner's items, selection,
 * displayed text and callback pass straight through to WFSpinner. This composable holds no state
 * of its own, so selection changes reach the caller only through onItemSelected.
 */
package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * The default for input is computed from items[selectedItem] at call time, so a caller that omits
 * input must pass a non-empty items list and a valid selectedItem, or the lookup throws.
 */
@Composable
fun WFTitleSpinnerImageView(
    modifier: Modifier = Modifier,
    title: String,
    description: String? = null,
    @DrawableRes image: Int,
    imageSize: Dp = 100.dp,
    textFieldWidth: Dp? = null,
    items: List<String> = emptyList(),
    selectedItem: Int,
    input: String = items[selectedItem],
    onItemSelected: ((index: Int) -> Unit)? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f gives the column all width left after the image, so the image keeps its full
        // imageSize at the far end.
        Column(
            modifier = Modifier
                .padding(end = WahooTheme.dimens.horizontalPadding)
                .weight(weight = 1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            WFText(text = title)
            description?.run {
                WFText(
                    text = description,
                    color = WahooTheme.colors.textSecondary,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }

            // Width is applied only when textFieldWidth is given; otherwise the modifier carries
            // just the top padding.
            val spinnerModifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPaddingMd)
                .run {
                    when {
                        textFieldWidth != null -> {
                            this.width(width = textFieldWidth)
                        }
                        else -> this
                    }
                }
            WFSpinner(
                modifier = spinnerModifier,
                items = items,
                selectedItem = selectedItem,
                input = input,
                onItemSelected = onItemSelected,
            )
        }
        Image(
            painter = painterResource(id = image),
            contentDescription = title,
            modifier = Modifier.size(imageSize)
        )
    }
}
