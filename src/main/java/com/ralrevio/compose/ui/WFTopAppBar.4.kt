package com.ralrevio.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Variant driven by a list's scroll position; it works out an elevation and hands it to the
 * fixed-elevation overload.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (tint: Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    lazyListState: LazyListState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    titleContent: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The bar is raised once the list has scrolled away from its top.
    val shouldShowElevation by remember {
        // derivedStateOf lets readers recompose only when this flag flips, not on every scrolled
        // pixel.
        derivedStateOf { lazyListState.firstVisibleItemScrollOffset > 0 }
    }
    // Dp is animated as raw floats, e.g. 0f to 4f for 0.dp and 4.dp, then rebuilt with .dp below.
    val animatedElevation by animateFloatAsState(
        targetValue = if (shouldShowElevation) scrollElevation.value else elevation.value,
        label = "",
    )
    // Arguments are positional, so their order must match the overload's parameters.
    WFTopAppBar(
        modifier,
        colors,
        homeAsUpEnabled,
        navigationIconTint,
        navigationIcon,
        onNavigationIconClicked,
        animatedElevation.dp,
        titleContent,
        actions,
    )
}
