/*
 * Lays out a list of items in wrapping rows and, once the rows run out of vertical room, ends with
 * a caller-supplied view that is given the number of hidden items. The first overload turns each
 * item into a WFChip labelled with its toString, marks the one at selectedIndex as selected and
 * reports taps by index, then hands off to the second. The second overload subcomposes every item,
 * measures them in order into rows, and only subcomposes the "more" view once an item would start
 * a row below the maximum height.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.ralrevio.compose.theme.WahooTheme

@Composable
fun <T> WFChipGroup(
    modifier: Modifier = Modifier,
    spacing: Dp = WahooTheme.dimens.listItemSpacing,
    chipShape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    items: List<T>,
    selectedIndex: Int,
    onSelectedChanged: (Int) -> Unit,
    moreItemsView: @Composable (Int) -> Unit,
) {
    WFChipGroup(
        modifier = modifier,
        spacing = spacing,
        items = items,
        itemView = { index, item ->
            WFChip(
                text = item.toString(),
                shape = chipShape,
                isSelected = index == selectedIndex,
                onSelectionChanged = { onSelectedChanged(index) },
            )
        },
        moreItemsView = moreItemsView,
    )
}

@Composable
fun <T> WFChipGroup(
    modifier: Modifier = Modifier,
    spacing: Dp = WahooTheme.dimens.listItemSpacing,
    items: List<T>,
    moreItemsView: @Composable (Int) -> Unit,
    itemView: @Composable (Int, T) -> Unit,
) = SubcomposeLayout(modifier) { constraints ->
    val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

    // Top-left of the next item to place; x already includes the spacing after the previous item.
    var offset = IntOffset.Zero
    // Height of the tallest item in the current row, so the next row starts below all of it.
    var rowHeight = 0
    val spacingPx = spacing.toPx().toInt()

    // All items share one slot, giving one measurable per item in list order.
    val itemComposable = subcompose("content") {
        items.forEachIndexed { index, item ->
            itemView(index, item)
        }
    }

    val itemPlaceables: MutableList<Pair<Placeable, IntOffset>> = mutableListOf()
    fun Constraints.didOverflowWidth(placeable: Placeable, xOffset: Int): Boolean {
        // The xOffset > 0 check means an item at the start of a row never counts as overflowing,
        // so an item wider than maxWidth still gets a row of its own instead of wrapping again and
        // again.
        return xOffset > 0 && xOffset + placeable.width > maxWidth
    }
    loop@ for (measurable in itemComposable) {
        val itemPlaceable = measurable.measure(looseConstraints)
        // Check we overflowed width and need to wrap to the next row
        if (looseConstraints.didOverflowWidth(itemPlaceable, offset.x)) {
            val nextRowY = offset.y + rowHeight + spacingPx
            // Vertical room is only checked when wrapping, so the first row is placed whatever its
            // height.
            if (nextRowY + itemPlaceable.height > constraints.maxHeight) {
                // too tall, stop!

                // The "more" view goes at the end of the current row
                while (true) {
                    // Counts the item that did not fit plus any items removed below; e.g. 10 items
                    // with 6 placed gives 4.
                    val remainingItems = itemComposable.size - itemPlaceables.size
                    // The count is the slot id, so each retry with a different count composes its
                    // own slot.
                    val moreItemsComposable = subcompose(remainingItems) {
                        moreItemsView(remainingItems)
                    }
                    val morePlaceable = moreItemsComposable[0].measure(looseConstraints)

                    if (looseConstraints.didOverflowWidth(morePlaceable, offset.x)) {
                        // Remove the last item to make room for the "more" view
                        val (_, lastOffset) = itemPlaceables.removeLast()
                        // The "more" view is tried again at the removed item's position, with the
                        // count one higher.
                        offset = lastOffset
                    } else {
                        itemPlaceables.add(morePlaceable to offset)
                        break
                    }
                }
                break@loop
            }
            offset = IntOffset(
                x = 0,
                y = nextRowY,
            )
            rowHeight = 0
        }
        itemPlaceables.add(itemPlaceable to offset)
        rowHeight = maxOf(rowHeight, itemPlaceable.height)
        // Example: with 8px spacing, a 40px item at x = 0 moves the next x to 48.
        offset = IntOffset(offset.x + itemPlaceable.width + spacingPx, offset.y)
    }

    // Width comes from the rightmost edge, so spacing after the last item in a row is not counted;
    // a 40px item at x = 48 gives 88.
    val childrenWidth = itemPlaceables.maxOfOrNull { (placeable, offset) -> placeable.width + offset.x } ?: 0
    // Use the minimum constraints instead if they're larger (we'll just have empty space in our layout)
    val maxWidth = maxOf(constraints.minWidth, childrenWidth)

    // The lowest bottom edge of any entry gives the height.
    val childrenHeight = itemPlaceables.maxOfOrNull { (placeable, offset) -> placeable.height + offset.y } ?: 0
    // Ensure we use the min as well for the height
    val maxHeight = maxOf(constraints.minHeight, childrenHeight)

    layout(maxWidth, maxHeight) {
        itemPlaceables.forEach { (placeable, offset) ->
            placeable.place(offset.x, offset.y)
        }
    }
}
