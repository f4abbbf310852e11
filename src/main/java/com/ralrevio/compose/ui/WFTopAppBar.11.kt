package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp

/**
 * Medium top app bar whose title and actions use the given typography; navigationIcon is called
 * with navigationIconTint.
 */
@ExperimentalMaterial3Api
@Composable
fun WFMediumTopAppBar(
    modifier: Modifier = Modifier,
    appBarModifier: Modifier = Modifier.statusBarsPadding(),
    typography: Typography = WFTopAppBarDefaults.mediumTopAppBarTypography(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (navIconTint: Color) -> Unit = { tint ->
        DefaultBackButton(tint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.mediumTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    titleContent: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Passed down explicitly so the content gets it without reading the local itself.
    val context: Context = LocalContext.current // Grabbed outside of MaterialTheme

    // Compute the top app bar's color from the colors and the scroll behavior
    val appBarContainerColor = if (scrollBehavior != null) {
        // Only this branch uses scrolledContainerColor; the color changes with the scroll
        // behavior's state.
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            scrollBehavior,
            colors.containerColor,
            colors.scrolledContainerColor,
        )
    } else {
        // Without a scroll behavior, the color stays fixed at containerColor.
        colors.containerColor
    }
    // The Surface gets modifier while appBarModifier (status bar padding by default) goes to the
    // content, so background and shadow also cover the status bar area.
    Surface(
        modifier = modifier,
        color = appBarContainerColor,
        shadowElevation = elevation,
    ) {
        // Only typography is overridden; colors and shapes come from the enclosing theme.
        MaterialTheme(
            typography = typography,
        ) {
            WFMediumTopAppBarContent(
                modifier = appBarModifier,
                title = titleContent,
                actions = actions,
                windowInsets = windowInsets,
                scrollBehavior = scrollBehavior,
                homeAsUpEnabled = homeAsUpEnabled,
                onNavigationIconClicked = onNavigationIconClicked,
                context = context,
                navigationIcon = navigationIcon,
                navigationIconTint = navigationIconTint,
            )
        }
    }
}
// end WFMediumTopAppBar
