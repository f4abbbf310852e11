package com.ralrevio.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * WF top app bar with WF-specific styling and defaults.
 *
 * This top app bar uses [WFTopAppBarDefaults.topAppBarColors] for its default color.
 * You can also provide your own custom colors through the [colors] non-null param.
 *
 * @param modifier The modifier to apply to the top app bar.
 * @param title The title to display in the top app bar.
 * @param titleSize The font size of the title text.
 * @param titleFontWeight The font weight of the title text.
 * @param colors The colors to use for the top app bar.
 * @param homeAsUpEnabled Whether to have a back/home-as-up icon.
 * @param navigationIconTint [Color] of the top app bar's navigation icon.
 * @param navigationIcon The composable navigation icon to display in the top app bar.
 * @param onNavigationIconClicked A lambda that consists the logic for
 * the navigation icon, e.g. the default back button.
 * @param scrollState The scroll state of the screen to automatically animate the top app bar's elevation.
 * @param elevation The default elevation of the top app bar with no scrolling.
 * @param scrollElevation The elevation of the top app bar if the screen is scrolling.
 * @param actions The composable actions to display on the trailing side of the top app bar.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    colors: TopAppBarColors = WFTopAppBarDefaults
        .topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    // The default icon is tinted with navigationIconTint, not with the color passed in.
    navigationIcon: @Composable (color: Color) -> Unit = {
        DefaultBackButton(navigationIconTint = navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    scrollState: ScrollState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Only whether the screen has left its top matters, not how far it has scrolled: any offset
    // above 0 targets scrollElevation, and returning to 0 animates back to elevation. The Dp
    // values go through their raw floats because the animation works on Float. For example, with
    // elevation 0.dp and scrollElevation 4.dp, the first scroll animates 0f to 4f.
    val topAppBarElevation by animateFloatAsState(
        targetValue = if (scrollState.value > 0) scrollElevation.value else elevation.value,
        label = ""
    )
    // This call passes no scrollState, so it resolves to another WFTopAppBar overload rather than
    // recursing. The animated float, converted back to Dp, is the only elevation that overload
    // receives.
    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        title = title,
        titleSize = titleSize,
        titleFontWeight = titleFontWeight,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = topAppBarElevation.dp,
        actions = actions,
    )
}
