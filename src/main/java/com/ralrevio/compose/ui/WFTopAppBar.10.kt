package com.ralrevio.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

/**
 * Medium top app bar with a plain text title. The elevation animates to [scrollElevation]
 * once the bar is almost fully collapsed by [scrollBehavior].
 */
@Composable
fun WFMediumTopAppBar(
  modifier: Modifier = Modifier,
  appBarModifier: Modifier = Modifier.statusBarsPadding(),
  title: String = "WF",
  typography: Typography = WFTopAppBarDefaults.mediumTopAppBarTypography(),
  homeAsUpEnabled: Boolean = false,
  navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
  navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
  onNavigationIconClicked: (() -> Unit)? = null,
  windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
  colors: TopAppBarColors = WFTopAppBarDefaults.mediumTopAppBarColors(),
  scrollBehavior: TopAppBarScrollBehavior? = null,
  elevation: Dp = WFTopAppBarDefaults.elevation,
  scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
  actions: @Composable RowScope.() -> Unit = {},
) {
  // Treat the bar as collapsed once it is at least 99% collapsed
  val shouldShowElevation by remember {
    // derivedStateOf makes this read change only when the 0.99 threshold is crossed, not on every
    // scroll frame. A null scrollBehavior counts as 0f, so the bar keeps the resting elevation.
    derivedStateOf { (scrollBehavior?.state?.collapsedFraction ?: 0f) >= 0.99f }
  }
  // The animation runs on the raw Float of each Dp and is turned back into a Dp below.
  val animatedElevation by animateFloatAsState(
    targetValue = if (shouldShowElevation) scrollElevation.value else elevation.value,
    label = "",
  )
  // The arguments are positional, so their order must match the overload that takes a Dp elevation
  // and a composable title slot.
  WFMediumTopAppBar(
    modifier,
    appBarModifier,
    typography,
    homeAsUpEnabled,
    navigationIconTint,
    navigationIcon,
    onNavigationIconClicked,
    windowInsets,
    colors,
    scrollBehavior,
    Dp(animatedElevation),
    { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
    actions,
  )
}
