package com.ralrevio.compose.ui

import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * A class to expose various properties from the contained [LazyListState], [LazyGridState], and [ScrollState] composables contained in a [WFRoundedBorderedBottomSheetContent] composable.
 * This class also expose [Dp]s to indicate rounded corners, [Color]s for title content backgrounds, and the clickable action to perform when the indicator composable is clicked.
 */
@Immutable
class WFRoundedBorderedBottomSheetContentState internal constructor(
    val lazyListState: LazyListState,
    val lazyGridState: LazyGridState,
    val scrollState: ScrollState,
    val cornerRadius: Dp,
    val includeTopIndicator: Boolean,
    val titleContentElevation: Dp,
    val titleContentScrollElevation: Dp,
    val titleBackgroundColor: Color,
    val titleScrollBackgroundColor: Color,
    val fillMaxSize: Boolean,
    val onIndicatorClicked: (WFRoundedBorderedBottomSheetContentState) -> Unit
) {
    /**
     * Reads the list only: pixels the first visible list item is scrolled past its top. Grid
     * scrolling does not show here.
     */
    @get:FloatRange(from = 0.0)
    val firstVisibleItemScrollOffset: Int
        get() = lazyListState.firstVisibleItemScrollOffset

    /**
     * List index only. Grid position is not reflected.
     */
    @get:IntRange(from = 0)
    val firstVisibleItemIndex: Int
        get() = lazyListState.firstVisibleItemIndex

    /**
     * True once the list, grid or plain scroll state has moved off its start. Any one of them is
     * enough.
     */
    internal val updateElevationOnScroll: Boolean
        get() {
            // List and grid count both their first visible index and the offset within that
            // item. The plain scroll state counts its whole scroll value.
            return lazyListState.firstVisibleItemIndex > 0 || lazyListState.firstVisibleItemScrollOffset > 0 ||
                lazyGridState.firstVisibleItemIndex > 0 || lazyGridState.firstVisibleItemScrollOffset > 0 ||
                scrollState.value > 0
        }

    /**
     * Moves the list only. Use scrollGridToItem for the grid.
     */
    suspend fun scrollToItem(@IntRange(from = 0) index: Int, @FloatRange(from = 0.0) scrollOffset: Int = 0) {
        lazyListState.scrollToItem(index, scrollOffset)
    }

    suspend fun scrollGridToItem(@IntRange(from = 0) index: Int, @FloatRange(from = 0.0) scrollOffset: Int = 0) {
        lazyGridState.scrollToItem(index, scrollOffset)
    }

    /**
     * Suspends until the animation ends. Call it from a coroutine scope.
     */
    suspend fun animateScrollToItem(@IntRange(from = 0) index: Int, @FloatRange(from = 0.0) scrollOffset: Int = 0) {
        lazyListState.animateScrollToItem(index, scrollOffset)
    }

    suspend fun animateScrollGridToItem(@IntRange(from = 0) index: Int, @FloatRange(from = 0.0) scrollOffset: Int = 0) {
        lazyGridState.animateScrollToItem(index, scrollOffset)
    }
}
