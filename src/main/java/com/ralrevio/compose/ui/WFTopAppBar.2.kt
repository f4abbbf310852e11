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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Overload that ties the bar's elevation to a list's scroll position, then hands the animated
 * value to the overload without a list state.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: (@Composable ((Color) -> Unit))? = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    lazyListState: LazyListState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: (@Composable RowScope.() -> Unit)? = {}
) {
    // The bar switches to the scroll elevation once the list has been scrolled.
    val showElevation by remember {
        // derivedStateOf recomposes readers only when the boolean flips, not on every scrolled
        // pixel.
        derivedStateOf {
            lazyListState.firstVisibleItemScrollOffset > 0
        }
    }

    // Elevation is animated as a raw float because Dp values are not animated directly here; it is
    // wrapped back into Dp below.
    val animatedElevation by animateFloatAsState(
        targetValue =
            if (showElevation) scrollElevation.value
            else elevation.value, label = ""
    )

    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        title = title,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = Dp(animatedElevation),
        homeAsUpEnabled = homeAsUpEnabled,
        titleFontWeight = titleFontWeight,
        titleSize = titleSize,
        navigationIconTint = navigationIconTint,
        actions = actions,

    )
}
