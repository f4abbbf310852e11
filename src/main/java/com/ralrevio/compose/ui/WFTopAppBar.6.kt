package com.ralrevio.compose.ui

import android.app.Activity
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// Top app bar whose container colour and shadow elevation follow the scroll position of [scrollState].
@Composable
fun WFScrollableTopAppBar(
        modifier: Modifier = Modifier,
        colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
        homeAsUpEnabled: Boolean = false,
        navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
        navigationIcon: @Composable (tint: Color) -> Unit =
                {
                    DefaultBackButton(navigationIconTint)
                },
        onNavigationIconClicked: (() -> Unit)? = null,
        windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
        elevation: Float = WFTopAppBarDefaults.elevation,
        scrollElevation: Float = WFTopAppBarDefaults.scrollElevation,
        centerAlignTitle: Boolean = true,
        scrollState: ScrollState,
        titleContent: @Composable () -> Unit,
        actions: @Composable RowScope.() -> Unit = {},
) {
        // LocalContext is read here in the composable scope so the click lambdas below, which are
        // not composable, can use it.
        val context = LocalContext.current
        // Any offset above zero counts as scrolled, so the colour switches as soon as content
        // moves off the top and animates back only at exactly zero.
        val containerColor by
                animateColorAsState(
                        targetValue =
                                if (scrollState.value > 0) colors.scrolledContainerColor
                                else colors.containerColor,
                        label = "",
                )
        // Same switch as the colour: elevation moves to scrollElevation for any offset above zero,
        // e.g. 0 to 1 px.
        val surfaceElevation by
                animateFloatAsState(
                        targetValue = if (scrollState.value > 0) scrollElevation else elevation,
                        label = "",
                )

        // The Surface paints the background and shadow for both layouts; the inner bars are given
        // transparent colours so only this animated colour shows.
        Surface(
                modifier = modifier,
                color = containerColor,
                shadowElevation = surfaceElevation.dp,
        ) {
                // centerAlignTitle picks the layout; both branches share the same click handling
                // and transparent colours.
                if (centerAlignTitle) {
                        CenterAlignedTopAppBar(
                                title = titleContent,
                                modifier = Modifier.statusBarsPadding(),
                                navigationIcon = {
                                        // Default is to just finish the activity
                                        val onBackClick =
                                                remember {
                                                        {
                                                                // Only when homeAsUpEnabled is true does a click do
                                                                // anything. A supplied onNavigationIconClicked
                                                                // returns a non-null Unit, so finish() runs only
                                                                // when no callback is given, and then only if the
                                                                // context is an Activity.
                                                                if (homeAsUpEnabled) {
                                                                        onNavigationIconClicked?.invoke()
                                                                                ?: (context as?
                                                                                                Activity)
                                                                                ?.finish()
                                                                }
                                                        }
                                                }

                                        Box(
                                                modifier =
                                                        Modifier.clickable(
                                                                enabled = homeAsUpEnabled,
                                                                onClick = onBackClick,
                                                        )
                                        ) {
                                                // The tint argument is navigationIconTint; the
                                                // default icon reads that same value directly, so a
                                                // custom icon must use the parameter to get it.
                                                navigationIcon.invoke(navigationIconTint)
                                        }
                                },
                                actions = actions,
                                windowInsets = windowInsets,
                                colors =
                                        WFTopAppBarDefaults.centerAlignedTopAppBarColors(
                                                containerColor = Color.Transparent,
                                                scrolledContainerColor = Color.Transparent,
                                        ),
                        )
                } else {
                        TopAppBar(
                                title = titleContent,
                                modifier = Modifier.statusBarsPadding(),
                                navigationIcon = {
                                        // Default is to just finish the activity
                                        val onBackClick =
                                                remember {
                                                        {
                                                                // Only when homeAsUpEnabled is true does a click do
                                                                // anything. A supplied onNavigationIconClicked
                                                                // returns a non-null Unit, so finish() runs only
                                                                // when no callback is given, and then only if the
                                                                // context is an Activity.
                                                                if (homeAsUpEnabled) {
                                                                        onNavigationIconClicked?.invoke()
                                                                                ?: (context as?
                                                                                                Activity)
                                                                                ?.finish()
                                                                }
                                                        }
                                                }

                                        Box(
                                                modifier =
                                                        Modifier.clickable(
                                                                enabled = homeAsUpEnabled,
                                                                onClick = onBackClick,
                                                        )
                                        ) {
                                                // The tint argument is navigationIconTint; the
                                                // default icon reads that same value directly, so a
                                                // custom icon must use the parameter to get it.
                                                navigationIcon.invoke(navigationIconTint)
                                        }
                                },
                                actions = actions,
                                colors =
                                        WFTopAppBarDefaults.topAppBarColors(
                                                containerColor = Color.Transparent,
                                                scrolledContainerColor = Color.Transparent,
                                        ),
                        )
                }
        }
}
