/*
 * Builds a Material 3 MediumTopAppBar from the caller's title, actions, insets and scroll
 * behavior, and puts MediumNavigationRippleContent in its navigation slot. The navigation
 * parameters pass unchanged to that ripple wrapper, which decides whether any icon appears.
 * Transparent container colours are requested for both the resting and the scrolled state.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * MediumTopAppBar and TopAppBarScrollBehavior are experimental Material 3 APIs, so the whole class
 * opts in.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class MediumTopAppBarContent(
    private val appBarModifier: Modifier,
    private val titleContent: @Composable () -> Unit,
    private val actions: @Composable RowScope.() -> Unit,
    private val windowInsets: WindowInsets,
    private val scrollBehavior: TopAppBarScrollBehavior?,
    private val homeAsUpEnabled: Boolean,
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
    private val navigationIcon: @Composable (tint: Color) -> Unit,
    private val navigationIconTint: Color,
) {

    @Composable
    operator fun invoke() {
        val rippleContent = MediumNavigationRippleContent(
            homeAsUpEnabled = homeAsUpEnabled,
            onNavigationIconClicked = onNavigationIconClicked,
            context = context,
            navigationIcon = navigationIcon,
            navigationIconTint = navigationIconTint
        )
        // Both container colours are the same transparent value, so the bar shows no colour change
        // when content scrolls beneath it.
        val topAppBarColors = WFTopAppBarDefaults.mediumTopAppBarColors(
            containerColor = Color.Transparent,
            scrolledContainerColor = Color.Transparent
        )
        // With a null scrollBehavior, no scroll state drives the bar's collapsing.
        MediumTopAppBar(
            modifier = appBarModifier,
            title = titleContent,
            navigationIcon = { rippleContent() },
            actions = actions,
            windowInsets = windowInsets,
            colors = topAppBarColors,
            scrollBehavior = scrollBehavior
        )
    }
}
