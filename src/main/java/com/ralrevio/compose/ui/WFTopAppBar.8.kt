package com.ralrevio.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Center-aligned top app bar whose elevation animates between elevation and
// scrollElevation depending on whether the given scroll state is scrolled.
@Composable
fun WFCenterAlignedTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    scrollState: ScrollState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Animates the raw dp number because animateFloatAsState works on Float, not Dp. Any scroll
    // offset above zero selects scrollElevation, so it changes as soon as content leaves the top
    // rather than growing with distance. For example, going from 0 dp to 4 dp passes through
    // in-between values.
    val animatedElevation by animateFloatAsState(
        targetValue = if (scrollState.value > 0) scrollElevation.value else elevation.value,
        label = ""
    )

    // Forwards to the overload without scrollState, rewrapping the animated float as Dp; every
    // animation frame recomposes it with the current elevation.
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        title = title,
        titleSize = titleSize,
        titleFontWeight = titleFontWeight,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        elevation = Dp(animatedElevation),
        actions = actions
    )
}
