package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.ralrevio.compose.theme.WahooTheme

/*
 * Center-aligned top app bar with default arguments.
 */
@Composable
fun WFCenterAlignedTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    // The default icon uses navigationIconTint rather than the color it is handed
    navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Wraps the String title in WFText and hands it to the overload that takes a composable title,
    // so a title lambda never resolves back to this function. The title color always comes from
    // WahooTheme.colors.textPrimary, regardless of the passed colors. Font family and letter
    // spacing always come from the theme, so only size and weight can be set by callers.
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        title = {
            WFText(
                text = title,
                color = WahooTheme.colors.textPrimary,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = titleFontWeight,
                size = titleSize,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
            )
        },
        elevation = elevation,
        actions = actions,
    )
}
