package com.ralrevio.compose.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.ralrevio.compose.theme.WahooTheme

// Scrollable top app bar that shows a plain text title built from the given title settings.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WFScrollableTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    // The default back button is tinted with navigationIconTint, not with the color passed in.
    navigationIcon: (@Composable (Color) -> Unit) = {
        DefaultBackButton(navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    centerAlignTitle: Boolean = true,
    scrollState: ScrollState,
    actions: @Composable (RowScope.() -> Unit)? = {},
) {
    // Wraps the plain string in a WFText and hands every other argument on unchanged to the
    // overload that takes a composable title. The title's color, font family and letter spacing
    // come only from WahooTheme, so no parameter here changes them. Only its size and weight
    // follow titleSize and titleFontWeight. Callers needing other title styling must build their
    // own title composable and call that overload directly.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = {
            WFText(
                text = title,
                color = WahooTheme.colors.textPrimary,
                fontSize = titleSize,
                fontWeight = titleFontWeight,
                fontFamily = WahooTheme.font.defaultFontFamily,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
            )
        },
        colors = colors,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        elevation = elevation,
        scrollElevation = scrollElevation,
        centerAlignTitle = centerAlignTitle,
        actions = actions,
        scrollState = scrollState,
    )
}
