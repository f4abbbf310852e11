package com.ralrevio.compose.ui

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import kotlin.math.abs

/**
 * Wheel picker: three rows tall, the middle row between two dividers is the selection. Scrolling
 * snaps a row into the middle, and once the scroll stops [onValueSelected] gets that row's item.
 * It opens with [value] in the middle. [itemContent] gets the modifier that sizes each row.
 */
@Composable
fun <T> WFPicker(
    modifier: Modifier = Modifier,
    itemContent: @Composable (itemModifier: Modifier, index: Int, item: T) -> Unit,
    value: T,
    onValueSelected: (T) -> Unit,
    items: List<T>,
) {
    val rowHeight = WahooTheme.dimens.minListItemHeight
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = items.indexOf(value).coerceAtLeast(0))
    val currentOnValueSelected by rememberUpdatedState(onValueSelected)
    val currentItems by rememberUpdatedState(items)

    // The row whose centre is nearest the middle of the viewport.
    val selectedIndex by remember(listState) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val middle = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
            layoutInfo.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - middle) }?.index
        }
    }

    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress to selectedIndex }.collect { (scrolling, index) ->
            if (!scrolling && index != null) {
                currentItems.getOrNull(index)?.let { currentOnValueSelected(it) }
            }
        }
    }

    Box(modifier = modifier.height(rowHeight * 3)) {
        // One row of padding above and below lets the first and last items reach the middle.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(vertical = rowHeight),
            flingBehavior = rememberSnapFlingBehavior(listState, SnapPosition.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            itemsIndexed(items) { index, item ->
                itemContent(Modifier.height(rowHeight).wrapContentHeight(), index, item)
            }
        }
        WFDivider(modifier = Modifier.align(Alignment.Center).offset(y = -rowHeight / 2))
        WFDivider(modifier = Modifier.align(Alignment.Center).offset(y = rowHeight / 2))
    }
}
