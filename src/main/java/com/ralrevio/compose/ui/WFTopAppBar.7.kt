package com.ralrevio.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Centre-aligned top app bar whose elevation animates between [elevation] and
 * [scrollElevation] depending on whether [lazyListState] has been scrolled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WFCenterAlignedTopAppBar(
	modifier: Modifier = Modifier,
	title: String = "WF",
	titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
	titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
	homeAsUpEnabled: Boolean = false,
	navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
	navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
	onNavigationIconClicked: (() -> Unit)? = null,
	windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
	colors: TopAppBarColors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(),
	scrollBehavior: TopAppBarScrollBehavior? = null,
	lazyListState: LazyListState,
	elevation: Dp = WFTopAppBarDefaults.elevation,
	scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
	actions: @Composable RowScope.() -> Unit = {},
) {
	// derivedStateOf recomposes only when the boolean flips, not on every scrolled pixel.
	val shouldShowElevation by remember {
		derivedStateOf {
			// Reads only the pixel offset within the first visible item, not its index, so
			// elevation shows only while that offset is above zero.
			lazyListState.firstVisibleItemScrollOffset > 0
		}
	}

	// Animates the raw Dp values as floats, e.g. 0 to 4 for 0.dp and 4.dp, then wraps the result
	// back into Dp.
	val finalElevation by
		animateFloatAsState(
			targetValue =
				if (shouldShowElevation) {
					scrollElevation.value
				} else {
					elevation.value
				},
			label = "",
		)

	// Arguments are positional, so their order must match the overload's parameters.
	WFCenterAlignedTopAppBar(
		modifier,
		title,
		titleSize,
		titleFontWeight,
		homeAsUpEnabled,
		navigationIconTint,
		navigationIcon,
		onNavigationIconClicked,
		windowInsets,
		colors,
		scrollBehavior,
		Dp(finalElevation),
		actions,
	)
}
