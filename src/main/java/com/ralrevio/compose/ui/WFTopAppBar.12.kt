package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

// Large top app bar with a plain text title: fills in defaults and hands a single-line,
// ellipsized title to the composable-title overload.
@Composable
fun WFLargeTopAppBar(
    modifier: Modifier = Modifier,
    appBarModifier: Modifier = Modifier.statusBarsPadding(),
    title: String = "WF",
    typography: Typography = WFTopAppBarDefaults.largeTopAppBarTypography(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable ((Color) -> Unit)? = {
        DefaultBackButton(navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.largeTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // This calls the other overload, not itself: title is passed as a lambda, which a String
    // parameter cannot take. Every other argument is forwarded unchanged, so defaults are decided
    // only in this signature. A long title stays on one line and ends in an ellipsis instead of
    // wrapping.
    WFLargeTopAppBar(
        modifier = modifier,
        appBarModifier = appBarModifier,
        typography = typography,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        elevation = elevation,
        title = {
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        actions = actions,
    )
}
