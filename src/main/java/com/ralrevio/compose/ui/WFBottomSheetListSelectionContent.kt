package com.ralrevio.compose.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * A composable that arranges and styles list items for selection within a bottom sheet.
 *
 * This composable offers two rendering styles:
 * - [WFBottomSheetListSelectionStyle.GROUPED]: All items are grouped into a single card, separated by horizontal [WFDivider]s.
 * - Any other style: Each item in the list is rendered within its own distinct card.
 *
 * It allows for customization of items, dividers, and card styling.
 *
 * @param T The type of the data items in the list.
 * @param modifier Modifier to be applied to the layout.
 * @param items The list of items to display.
 * @param showDividers If true, dividers will be added between items. Only applicable for [WFBottomSheetListSelectionStyle.GROUPED]. Defaults to `true`.
 * @param backgroundColor The background color for the card(s). Defaults to [WahooTheme.colors.backgroundPaperElevation4].
 * @param elevation The elevation for the card(s). Defaults to [WahooTheme.dimens.cardElevation].
 * @param border The border to be applied to the card(s). Can be `null` for no border. Defaults to `null`.
 * @param style The rendering style. Defaults to [WFBottomSheetListSelectionStyle.GROUPED].
 * @param itemContent The composable content for each item in the list, providing the index and item data.
 */
@Composable
fun <T> WFBottomSheetListSelectionContent(
    modifier: Modifier = Modifier,
    items: List<T>,
    showDividers: Boolean = true, // Only applicable for GROUPED style
    backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    border: BorderStroke? = null,
    style: WFBottomSheetListSelectionStyle = WFBottomSheetListSelectionStyle.GROUPED,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    // Every style other than GROUPED goes to the per-item card layout, where showDividers is
    // ignored.
    if (style == WFBottomSheetListSelectionStyle.GROUPED) {
        GroupedItemsContent(
            modifier = modifier,
            items = items,
            showDividers = showDividers,
            backgroundColor = backgroundColor,
            elevation = elevation,
            border = border,
            itemContent = itemContent
        )
    } else {
        StandardItemsContent(
            modifier = modifier,
            items = items,
            backgroundColor = backgroundColor,
            elevation = elevation,
            border = border,
            itemContent = itemContent
        )
    }
}

@Composable
private fun <T> GroupedItemsContent(
    modifier: Modifier = Modifier,
    items: List<T>,
    showDividers: Boolean = true,
    backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    border: BorderStroke? = null,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    // fillMaxWidth is chained after the caller's modifier, so the card always fills the width
    // allowed by whatever the caller applied.
    WFCard(
        modifier = modifier.fillMaxWidth(),
        backgroundColor = backgroundColor,
        border = border,
        elevation = elevation,
        shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius)
    ) {
        Column {
            items.forEachIndexed { index, item ->
                itemContent(index, item)
                // Dividers go only between items, so the last item has none: 3 items give 2
                // dividers, and 1 item gives none. With an empty list nothing is drawn inside the
                // card, but the card itself still renders.
                if (showDividers && index < items.size - 1) {
                    WFDivider()
                }
            }
        }
    }
}

@Composable
private fun <T> StandardItemsContent(
    modifier: Modifier = Modifier,
    items: List<T>,
    backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    border: BorderStroke? = null,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    // spacedBy puts listItemSpacing only between cards, never before the first or after the last.
    // An empty list produces an empty Column with no cards.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        items.forEachIndexed { index, item ->
            WFCard(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = backgroundColor,
                border = border,
                elevation = elevation,
                shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius)
            ) {
                // The index passed on is the item's position in items. It is the same index the
                // grouped layout passes.
                itemContent(index, item)
            }
        }
    }
}
