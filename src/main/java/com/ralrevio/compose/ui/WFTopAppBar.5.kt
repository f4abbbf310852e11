package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp

// Lays out a surface holding a top app bar with a navigation icon, a title and trailing actions.
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: (@Composable (Color) -> Unit) = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    titleContent: @Composable () -> Unit,
    actions: @Composable (RowScope.() -> Unit) = {}
) {
    // The modifier and shadow elevation apply to this Surface, not to the TopAppBar, so the shadow
    // is drawn around the whole bar.
    Surface(
        modifier = modifier,
        shadowElevation = elevation
    ) {
        // The context is read once in composable scope and handed to the navigation icon as
        // activityContext.
        val context = LocalContext.current
        // The navigation slot always holds WFTopAppBarNavigationIcon; a null click handler is
        // passed through unchanged.
        TopAppBar(
            title = titleContent,
            navigationIcon = {
                WFTopAppBarNavigationIcon(
                    homeAsUpEnabled = homeAsUpEnabled,
                    onNavigationIconClicked = onNavigationIconClicked,
                    activityContext = context,
                    navigationIcon = navigationIcon,
                    navigationIconTint = navigationIconTint
                )
            },
            actions = actions,
            colors = colors
        )
    }
}
