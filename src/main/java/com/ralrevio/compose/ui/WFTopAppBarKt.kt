/*
 * Two Material 3 top app bar composables. The text-title version builds its title with WFText in
 * WahooTheme styling and hands every other argument to the WFScrollableTopAppBar overload that
 * takes titleContent. WFCenterAlignedTopAppBar works out one container color from the optional
 * scroll behavior and paints it on a Surface, which holds a transparent CenterAlignedTopAppBar.
 * Its navigation slot shows an icon button only when homeAsUpEnabled is true. A click runs the
 * given callback, or else the hosting activity's back dispatcher.
 */
package com.ralrevio.compose.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Title color, font family and letter spacing always come from WahooTheme, so a caller can
    // only change the title's size and weight. Every other argument, scrollState included, is
    // passed through unchanged.
    WFScrollableTopAppBar(
        modifier = modifier,
        titleContent = {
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

/**
 * Centered app bar with a composable title. The modifier goes to the wrapping Surface, not to the
 * bar. navigationIcon and onNavigationIconClicked have no effect unless homeAsUpEnabled is true.
 */
@Composable
fun WFCenterAlignedTopAppBar(
    modifier: Modifier = Modifier,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (Color) -> Unit = {
        DefaultBackButton(navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    titleContent: @Composable () -> Unit,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The context is read here, during composition, because the click lambda below is not
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current

    // With a scroll behavior, the color comes from the helper, which is given both containerColor
    // and scrolledContainerColor. It is computed on each recomposition, so the Surface follows the
    // scroll state.
    val resolvedContainerColor = if (scrollBehavior != null) {
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            scrollBehavior = scrollBehavior,
            containerColor = colors.containerColor,
            scrolledContainerColor = colors.scrolledContainerColor
        )
    } else {
        // Without a scroll behavior, scrolledContainerColor is never used.
        colors.containerColor
    }

    // The surface draws the container color and elevation; the app bar itself stays transparent.
    Surface(
        modifier = modifier,
        color = resolvedContainerColor,
        shadowElevation = elevation,
    ) {
        // The bar still gets scrollBehavior for its own scroll handling. Its containers are
        // transparent so they don't draw over the Surface's resolved color.
        CenterAlignedTopAppBar(
            colors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
            ),
            scrollBehavior = scrollBehavior,
            title = titleContent,
            navigationIcon = {
                if (homeAsUpEnabled) {
                    // When homeAsUpEnabled is false, the slot stays empty and nothing is
                    // clickable.
                    IconButton(
                        onClick = {
                            if (onNavigationIconClicked != null) {
                                // A supplied callback fully replaces the back handling. Without
                                // one, the click does nothing if the context is not a
                                // ComponentActivity.
                                onNavigationIconClicked()
                            } else {
                                (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                            }
                        }
                    ) {
                        // The icon lambda gets navigationIconTint. A custom icon can use this
                        // argument, while the default one ignores it and uses its captured tint.
                        navigationIcon(navigationIconTint)
                    }
                }
            },
            actions = actions,
            windowInsets = windowInsets,
        )
    }
}
