package com.ralrevio.compose.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.ralrevio.compose.theme.WahooTheme

/**
 * Contents for a rounded bordered bottom sheet.
 *
 * @param modifier The modifier to apply to the root.
 * @param lazyColumnModifier The modifier to apply to the lazy column.
 * @param contentPadding The lazy column's content padding.
 * @param state The state for the rounded bordered bottom sheet.
 * @param reverseLayout The reverse layout for the lazy column.
 * @param verticalArrangement The vertical arrangement for the lazy column.
 * @param horizontalAlignment The horizontal alignment for the lazy column.
 * @param indicatorLabel The top indicator label.
 * @param titleContent The composable content for the title.
 * @param content The content for the lazy column.
 */
@Composable
fun WFRoundedBorderedBottomSheetContent(
    modifier: Modifier = Modifier,
    lazyColumnModifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    state: WFRoundedBorderedBottomSheetContentState,
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical = if (reverseLayout) {
        // When reverseLayout is true, items pack from the bottom to match the reversed order.
        Arrangement.Bottom
    } else {
        Arrangement.Top
    },
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    indicatorLabel: String = "",
    titleContent: @Composable ColumnScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit =
        {},
    content: LazyListScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit,
) =
    Content(modifier = modifier, state = state, indicatorLabel = indicatorLabel, titleContent = titleContent) {
        // Uses the state's lazyListState so scroll position is kept across recompositions and is
        // available to whoever holds the state.
        LazyColumn(
            modifier = lazyColumnModifier,
            state = state.lazyListState,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment
        ) {
            // Items receive the state, so they can read or react to it.
            content(state)
        }
    }

/**
 * Contents for a rounded bordered bottom sheet.
 *
 * @param modifier The modifier to apply to the root.
 * @param lazyVerticalGridModifier The modifier to apply to the lazy vertical grid.
 * @param contentPadding The lazy vertical grid's content padding.
 * @param state The state for the rounded bordered bottom sheet.
 * @param columns The columns for the lazy vertical grid.
 * @param reverseLayout The reverse layout for the lazy vertical grid.
 * @param verticalArrangement The vertical arrangement for the lazy vertical grid.
 * @param horizontalArrangement The horizontal arrangement for the lazy vertical grid.
 * @param indicatorLabel The top indicator label.
 * @param titleContent The composable content for the title.
 * @param content The content for the lazy vertical grid.
 */
@Composable
fun WFRoundedBorderedBottomSheetContent(
    modifier: Modifier = Modifier,
    lazyVerticalGridModifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    state: WFRoundedBorderedBottomSheetContentState,
    columns: GridCells,
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical = if (reverseLayout) {
        // Same rule as the list overload: bottom packing when reversed.
        Arrangement.Bottom
    } else {
        Arrangement.Top
    },
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    indicatorLabel: String = "",
    titleContent: @Composable ColumnScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit =
        {},
    content: LazyGridScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit,
) =
    Content(modifier = modifier, state = state, indicatorLabel = indicatorLabel, titleContent = titleContent) {
        // Uses the state's lazyGridState, so the grid's scroll position lives with the sheet
        // state.
        LazyVerticalGrid(
            columns = columns,
            modifier = lazyVerticalGridModifier,
            state = state.lazyGridState,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            verticalArrangement = verticalArrangement,
            horizontalArrangement = horizontalArrangement
        ) {
            // Grid items receive the same state as the title.
            content(state)
        }
    }

/**
 * Contents for a rounded bordered bottom sheet.
 *
 * @param modifier The modifier to apply to the root.
 * @param columnModifier The modifier to apply to the column.
 * @param contentPadding The column's content padding.
 * @param state The state for the rounded bordered bottom sheet.
 * @param isScrollable True if content height is larger than the maximum allowed height.
 * @param indicatorLabel The top indicator label.
 * @param titleContent The composable content for the title.
 * @param content The content for the column.
 */
@Composable
fun WFRoundedBorderedBottomSheetContent(
    modifier: Modifier = Modifier,
    columnModifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    state: WFRoundedBorderedBottomSheetContentState,
    isScrollable: Boolean,
    indicatorLabel: String = "",
    titleContent: @Composable ColumnScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit =
        {},
    content: @Composable ColumnScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit,
) =
    Content(modifier = modifier, state = state, indicatorLabel = indicatorLabel, titleContent = titleContent) {
        // Padding comes after verticalScroll, so it belongs to the scrolled content and moves with
        // it rather than insetting the viewport.
        Column(
            modifier = columnModifier
                .then(
                    if (isScrollable) {
                        // verticalScroll gives its content unbounded height. fillMaxSize before it
                        // bounds the viewport to the available space so scrolling can happen.
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(state.scrollState)
                    } else {
                        // Without scrolling, the column wraps its content. Padding still applies.
                        Modifier
                    },
                )
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = { content(state) }
        )
    }

/**
 * Shared frame for the list, grid and column overloads: the title sits above the body in one
 * centered column.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    state: WFRoundedBorderedBottomSheetContentState,
    indicatorLabel: String = "",
    titleContent: @Composable ColumnScope.(state: WFRoundedBorderedBottomSheetContentState) -> Unit =
        {},
    content: @Composable () -> Unit,
) =
    Column(
        modifier = modifier.then(
            if (state.fillMaxSize) {
                // Whether the whole sheet fills the space is decided by the state, not by the
                // overload used.
                Modifier.fillMaxSize()
            } else {
                Modifier
            },
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            TitleContent(
                modifier = Modifier.zIndex(2f),
                state = state,
                indicatorLabel = indicatorLabel,
                titleContent = titleContent
            )
            Box(modifier = Modifier.zIndex(1f), contentAlignment = Alignment.TopStart) {
                // Body content is anchored top-start beneath the title.
                content()
            }
        },
    )

@Composable
private fun TitleContent(
    modifier: Modifier = Modifier,
    state: WFRoundedBorderedBottomSheetContentState,
    indicatorLabel: String,
    titleContent: @Composable ColumnScope.(WFRoundedBorderedBottomSheetContentState) -> Unit = {},
) {
    // Elevation is animated as a plain Float in dp units and turned back into Dp for the shadow.
    // With the defaults, the elevation animates from 0f to 1f once the content scrolls off its
    // start: the state's updateElevationOnScroll reads the list, grid and plain scroll positions.
    val elevationState = animateFloatAsState(
        targetValue = if (state.updateElevationOnScroll) {
            state.titleContentScrollElevation.value
        } else {
            state.titleContentElevation.value
        },
        label = ""
    )
    // Follows the same flag as the elevation, so background and shadow change together.
    val backgroundColorState = animateColorAsState(
        targetValue = if (state.updateElevationOnScroll) {
            state.titleScrollBackgroundColor
        } else {
            state.titleBackgroundColor
        },
        label = ""
    )

    // Only the top corners are rounded. The bottom edge meets the body below.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(
            topStart = state.cornerRadius,
            topEnd = state.cornerRadius
        ),
        color = backgroundColorState.value,
        shadowElevation = Dp(elevationState.value),
        content = {
            Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
                // The indicator is only composed and clickable when the state asks for it.
                // Otherwise only titleContent is shown.
                if (state.includeTopIndicator) {
                    // A remembered source is needed because indication is null. The indicator
                    // shows no ripple but still reports clicks and the label for accessibility.
                    val source = remember { MutableInteractionSource() }
                    // Keyed on the state so the lambda stays stable across recompositions and is
                    // rebuilt only for a new state instance. The callback receives that same
                    // instance.
                    val onClick: () -> Unit = remember(state) { { state.onIndicatorClicked(state) } }
                    WFBottomSheetIndicatorBubble(
                        modifier = Modifier.clickable(
                            interactionSource = source,
                            indication = null,
                            onClickLabel = indicatorLabel,
                            onClick = onClick
                        )
                    )
                }
                // Title content always comes after the indicator, inside the same elevated
                // surface.
                titleContent(state)
            }
        }
    )
}

/**
 * The calculated height for the rounded bordered bottom sheet's top indicator, if it's
 * applicable.
 */
@Composable
fun wfRoundedBorderedBottomSheetIndicatorHeight(): Dp =
    with(WahooTheme.dimens) {
        // This is the indicator plus its top and bottom padding. For example, 4.dp + 12.dp + 12.dp
        // gives 28.dp. It is composable only because it reads the theme.
        bottomSheetIndicatorHeight +
                bottomSheetIndicatorTopPadding +
                bottomSheetIndicatorBottomPadding
    }

/**
 * Returns the state used by rounded bordered bottom sheets.
 *
 * @param lazyListState A stable [LazyListState]. Will be applied to any vertical bottom sheet.
 * @param lazyGridState A stable [LazyGridState]. Will be applied to any grid bottom sheet.
 * @param scrollState A stable [ScrollState]. Will be applied to any non-lazy bottom sheet.
 * @param cornerRadius The corner radius.
 * @param updateElevationOnScroll True if the title's elevation updates on scroll.
 * @param titleContentElevation The elevation to show under the title content at rest.
 * @param titleContentScrollElevation The elevation to show under the title content during scroll.
 * @param titleBackgroundColor The title's background color.
 * @param titleScrollBackgroundColor The title's background color while scrolling.
 * @param includeTopIndicator True if the rounded bordered bottom sheet should include a
 * top indicator.
 * @param onStateChange Called when the state changes.
 *
 * @see [WFRoundedBorderedBottomSheetContent]
 */
@Composable
fun rememberWFRoundedBorderedBottomSheetContentState(
    // region Scroll-specific
    lazyListState: LazyListState = rememberLazyListState(),
    lazyGridState: LazyGridState = rememberLazyGridState(),
    scrollState: ScrollState = rememberScrollState(),
    // endregion
    // region Shared
    cornerRadius: Dp = WahooTheme.dimens.bottomSheetCornerRadius,
    updateElevationOnScroll: Boolean = true,
    titleContentElevation: Dp = 0.dp,
    titleContentScrollElevation: Dp = 1.dp,
    titleBackgroundColor: Color = WahooTheme.colors.backgroundSheet,
    titleScrollBackgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    includeTopIndicator: Boolean = false,
    onStateChange: (WFRoundedBorderedBottomSheetContentState) -> Unit = {},
): WFRoundedBorderedBottomSheetContentState =
    remember(
        cornerRadius,
        updateElevationOnScroll,
        titleContentElevation,
        titleContentScrollElevation,
        titleBackgroundColor,
        titleScrollBackgroundColor,
        includeTopIndicator,
    ) {
        // Only the listed values are keys. Changing the scroll states or passing a new
        // onStateChange lambda keeps the earlier instance, so the first captured callback stays in
        // use until a keyed value changes.
        WFRoundedBorderedBottomSheetContentState(
            lazyListState,
            lazyGridState,
            scrollState,
            cornerRadius,
            updateElevationOnScroll,
            titleContentElevation,
            titleContentScrollElevation,
            titleBackgroundColor,
            titleScrollBackgroundColor,
            includeTopIndicator,
            onStateChange,
        )
    }
