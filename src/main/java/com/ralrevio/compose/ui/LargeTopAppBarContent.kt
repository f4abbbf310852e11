/*
 * Assembles a Material 3 large top app bar from a caller-supplied title, actions, insets and
 * scroll behavior, and fills its navigation slot with LargeHomeAsUp. The navigation parameters
 * pass unchanged down through LargeHomeAsUp, LargeNavButton and LargeNavClick. So the enable flag,
 * callback and context decide whether a back button appears and what a tap does. Instances are
 * invoked as composable lambdas.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalMaterial3Api::class)
internal class LargeTopAppBarContent(
    private val appBarModifier: Modifier,
    private val titleContent: @Composable() () -> Unit,
    private val actions: @Composable() RowScope.() -> Unit,
    private val windowInsets: WindowInsets,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val homeAsUpEnabled: Boolean,
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
    private val navigationIcon: @Composable (Color) -> Unit,
    private val navigationIconTint: Color
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // Both container colors are transparent, so whatever lies behind the bar shows through
        // whether or not content has scrolled under it. scrollBehavior controls how the bar
        // collapses.
        LargeTopAppBar(
            modifier = appBarModifier,
            title = titleContent,
            navigationIcon = { LargeHomeAsUp(
                homeAsUpEnabled = homeAsUpEnabled,
                onNavigationIconClicked = onNavigationIconClicked,
                context = context,
                navigationIcon = navigationIcon,
                navigationIconTint = navigationIconTint
            )() },
            actions = actions,
            windowInsets = windowInsets,
            colors = WFTopAppBarDefaults.largeTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent
            ),
            scrollBehavior = scrollBehavior,
        )
    }
}
