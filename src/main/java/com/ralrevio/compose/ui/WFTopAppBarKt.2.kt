package com.ralrevio.compose.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp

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
    // Read during composition because composition locals cannot be read inside the onClick lambda.
    val context = LocalContext.current

    // The bar itself is drawn transparent, so the scroll-dependent container color is worked out
    // here. Without a scrollBehavior, scrolledContainerColor is never used.
    val resolvedContainerColor = if (scrollBehavior != null) {
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            scrollBehavior = scrollBehavior,
            containerColor = colors.containerColor,
            scrolledContainerColor = colors.scrolledContainerColor
        )
    } else {
        colors.containerColor
    }

    // The surface draws the container color and elevation; the app bar itself stays transparent.
    Surface(
        modifier = modifier,
        color = resolvedContainerColor,
        shadowElevation = elevation,
    ) {
        // A scrollBehavior is still passed so the bar keeps reacting to scrolling while the
        // Surface shows the color.
        CenterAlignedTopAppBar(
            colors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
            ),
            scrollBehavior = scrollBehavior,
            title = titleContent,
            navigationIcon = {
                if (homeAsUpEnabled) {
                    // The icon shows only when homeAsUpEnabled is true. With no
                    // onNavigationIconClicked, back is sent to the activity's dispatcher. If the
                    // context is not a ComponentActivity, the click does nothing.
                    IconButton(
                        onClick = {
                            if (onNavigationIconClicked != null) {
                                onNavigationIconClicked()
                            } else {
                                (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                            }
                        }
                    ) {
                        navigationIcon(navigationIconTint)
                    }
                }
            },
            actions = actions,
            windowInsets = windowInsets,
        )
    }
}
