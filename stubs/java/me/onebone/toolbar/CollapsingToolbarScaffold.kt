// toolbar-compose (me.onebone.toolbar), not served by any registry: a small working replacement
// written from the app's callers. A scaffold that lays out a collapsing toolbar above its body and
// follows the body's scroll through nestedScroll: the toolbar's height runs between its smallest
// and its tallest child, and its progress from 0 (collapsed) to 1 (expanded).
package me.onebone.toolbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.lerp
import kotlin.math.roundToInt

@Stable
class CollapsingToolbarState {
    private var exactHeight by mutableFloatStateOf(Float.MAX_VALUE)

    var minHeight by mutableIntStateOf(0)
        private set
    var maxHeight by mutableIntStateOf(Int.MAX_VALUE)
        private set

    /** The toolbar's height in pixels; it starts expanded. */
    val height: Int
        get() = exactHeight.coerceAtMost(maxHeight.toFloat()).roundToInt()

    /** 1 when expanded, 0 when collapsed. */
    val progress: Float
        get() = if (maxHeight <= minHeight) 1f
        else ((height - minHeight).toFloat() / (maxHeight - minHeight)).coerceIn(0f, 1f)

    /** Grows the toolbar by delta pixels (shrinks it when negative), within its bounds; returns what it took. */
    fun dispatchRawDelta(delta: Float): Float {
        val old = exactHeight.coerceIn(minHeight.toFloat(), maxHeight.toFloat())
        exactHeight = (old + delta).coerceIn(minHeight.toFloat(), maxHeight.toFloat())
        return exactHeight - old
    }

    internal fun updateBounds(min: Int, max: Int) {
        minHeight = min
        maxHeight = max
        exactHeight = exactHeight.coerceIn(min.toFloat(), max.toFloat())
    }
}

@Stable
class CollapsingToolbarScaffoldState(val toolbarState: CollapsingToolbarState)

@Composable
fun rememberCollapsingToolbarScaffoldState(): CollapsingToolbarScaffoldState =
    remember { CollapsingToolbarScaffoldState(CollapsingToolbarState()) }

enum class ScrollStrategy {
    /** Scrolling the body up collapses the toolbar first; it expands again once the body is back at its top. */
    ExitUntilCollapsed;

    internal fun connection(state: CollapsingToolbarState): NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
            if (available.y < 0) Offset(0f, state.dispatchRawDelta(available.y)) else Offset.Zero

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
            if (available.y > 0) Offset(0f, state.dispatchRawDelta(available.y)) else Offset.Zero
    }
}

interface CollapsingToolbarScope {
    /** The child stays at the toolbar's top while it collapses. */
    fun Modifier.pin(): Modifier

    /** The child moves from its place in the expanded toolbar to its place in the collapsed one. */
    fun Modifier.road(whenCollapsed: Alignment, whenExpanded: Alignment): Modifier
}

private class Road(val whenCollapsed: Alignment, val whenExpanded: Alignment)

private object ToolbarScope : CollapsingToolbarScope {
    override fun Modifier.pin(): Modifier = this

    override fun Modifier.road(whenCollapsed: Alignment, whenExpanded: Alignment): Modifier =
        layoutId(Road(whenCollapsed, whenExpanded))
}

@Composable
fun CollapsingToolbarScaffold(
    modifier: Modifier,
    state: CollapsingToolbarScaffoldState,
    scrollStrategy: ScrollStrategy,
    toolbar: @Composable CollapsingToolbarScope.() -> Unit,
    body: @Composable () -> Unit,
) {
    val toolbarState = state.toolbarState
    val connection = remember(toolbarState, scrollStrategy) { scrollStrategy.connection(toolbarState) }
    Layout(
        content = {
            CollapsingToolbar(toolbarState, toolbar)
            body()
        },
        modifier = modifier.nestedScroll(connection),
    ) { measurables, constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val toolbarPlaceable = measurables.first().measure(loose)
        val bodyMaxHeight = if (constraints.hasBoundedHeight) {
            (constraints.maxHeight - toolbarPlaceable.height).coerceAtLeast(0)
        } else {
            Constraints.Infinity
        }
        val bodyPlaceables = measurables.drop(1).map { it.measure(loose.copy(maxHeight = bodyMaxHeight)) }
        val width = (bodyPlaceables + toolbarPlaceable).maxOf { it.width }
            .coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight
        else toolbarPlaceable.height + (bodyPlaceables.maxOfOrNull { it.height } ?: 0)
        layout(width, height) {
            bodyPlaceables.forEach { it.placeRelative(0, toolbarPlaceable.height) }
            toolbarPlaceable.placeRelative(0, 0)
        }
    }
}

@Composable
private fun CollapsingToolbar(state: CollapsingToolbarState, content: @Composable CollapsingToolbarScope.() -> Unit) {
    Layout(content = { ToolbarScope.content() }, modifier = Modifier.clipToBounds()) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        val width = (placeables.maxOfOrNull { it.width } ?: 0).coerceIn(constraints.minWidth, constraints.maxWidth)
        state.updateBounds(placeables.minOfOrNull { it.height } ?: 0, placeables.maxOfOrNull { it.height } ?: 0)
        layout(width, state.height) {
            placeables.forEachIndexed { index, placeable ->
                val road = measurables[index].layoutId as? Road
                if (road == null) {
                    placeable.placeRelative(0, 0)
                } else {
                    val size = IntSize(placeable.width, placeable.height)
                    val collapsed = road.whenCollapsed.align(size, IntSize(width, state.minHeight), layoutDirection)
                    val expanded = road.whenExpanded.align(size, IntSize(width, state.maxHeight), layoutDirection)
                    placeable.place(lerp(collapsed, expanded, state.progress))
                }
            }
        }
    }
}
