/*
 * Provides the app's Material 3 top app bar composables: plain, centre-aligned, medium, large and
 * a scroll-tinted variant. Most overloads only adapt their input. A String title becomes a WFText
 * or Text slot, and a LazyListState, ScrollState or TopAppBarScrollBehavior becomes a shadow
 * elevation animated with animateFloatAsState. They then delegate to a slot-based overload that
 * wraps a bar in a Surface using that elevation. Navigation icons are composables that receive a
 * tint, and click handling is either passed to helper composables or built into the layout.
 * Several delegating calls pass arguments by position, so the parameter order of their targets
 * must stay as it is.
 */
package com.ralrevio.compose.ui

import android.app.Activity
import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * Top app bar that shows [title] as text in the slot-based [WFTopAppBar].
 *
 * @param title content in the middle of the TopAppBar
 * @param modifier the [Modifier] to be applied to this TopAppBar
 * @param colors [TopAppBarColors] that will be used to resolve the colors used for this TopAppBar in
 * different states. See [WFTopAppBarDefaults.topAppBarColors].
 * @param homeAsUpEnabled if the home navigation icon (back arrow) is shown
 * @param navigationIconTint color of the navigation icon
 * @param navigationIcon navigationIcon at the start of the TopAppBar. This should typically be an
 * [DefaultBackButton]
 * @param onNavigationIconClicked called when the navigation icon is clicked
 * @param actions the actions displayed at the end of the TopAppBar. This should typically be a
 * list of [Button]
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable ((Color) -> Unit) = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable (RowScope.() -> Unit) = { },
) {
    // Resolves to the slot-based overload below that takes titleContent and no scroll state. The
    // String title is turned into a WFText that uses WahooTheme's default font family, app-bar
    // letter spacing and textPrimary colour. titleSize and titleFontWeight affect only this text,
    // so a caller that needs other title styling must use a titleContent overload instead.
    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = elevation,
        titleContent = {
            WFText(
                text = title,
                fontSize = titleSize,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = titleFontWeight,
                color = WahooTheme.colors.textPrimary,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
            )
        },
        actions = actions,
    )
}

/**
 * Overload for screens backed by a LazyColumn: it turns the list's scroll position into an
 * animated elevation and forwards everything else unchanged.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: (@Composable ((Color) -> Unit)) = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    lazyListState: LazyListState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: (@Composable RowScope.() -> Unit) = {}
) {
    // The bar switches to the scroll elevation once the list has been scrolled.
    val showElevation by remember {
        // derivedStateOf makes this composable recompose only when the boolean flips, not on every
        // pixel of scrolling. The remember has no key, so the lambda keeps reading the
        // LazyListState passed on first composition.
        derivedStateOf {
            // Index 0 with offset 0 gives false, so the resting elevation is used. Index 0 with
            // offset 12 gives true, and so does index 3 with offset 0. Both checks are needed
            // because scrolling within the first item changes only the offset.
            lazyListState.firstVisibleItemIndex > 0 || lazyListState.firstVisibleItemScrollOffset > 0
        }
    }

    // The Dp values are unwrapped to floats so animateFloatAsState can tween them. For example,
    // elevation 0.dp and scrollElevation 4.dp animate 0f→4f when the list leaves its top and back
    // to 0f when it returns.
    val animatedElevation by animateFloatAsState(
        targetValue =
            if (showElevation) scrollElevation.value
            else elevation.value, label = ""
    )

    // No state parameter is passed, so this call resolves to the String-title overload above
    // rather than recursing. The animated float is wrapped back into a Dp on every animation
    // frame.
    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        title = title,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = Dp(animatedElevation),
        homeAsUpEnabled = homeAsUpEnabled,
        titleFontWeight = titleFontWeight,
        titleSize = titleSize,
        navigationIconTint = navigationIconTint,
        actions = actions,

    )
}

/**
 * WF top app bar with WF-specific styling and defaults.
 *
 * This top app bar uses [WFTopAppBarDefaults.topAppBarColors] for its default color.
 * You can also provide your own custom colors through the [colors] non-null param.
 *
 * @param modifier The modifier to apply to the top app bar.
 * @param title The title to display in the top app bar.
 * @param titleSize The font size of the title text.
 * @param titleFontWeight The font weight of the title text.
 * @param colors The colors to use for the top app bar.
 * @param homeAsUpEnabled Whether to have a back/home-as-up icon.
 * @param navigationIconTint [Color] of the top app bar's navigation icon.
 * @param navigationIcon The composable navigation icon to display in the top app bar.
 * @param onNavigationIconClicked A lambda that consists the logic for
 * the navigation icon, e.g. the default back button.
 * @param scrollState The scroll state of the screen to automatically animate the top app bar's elevation.
 * @param elevation The default elevation of the top app bar with no scrolling.
 * @param scrollElevation The elevation of the top app bar if the screen is scrolling.
 * @param actions The composable actions to display on the trailing side of the top app bar.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    colors: TopAppBarColors = WFTopAppBarDefaults
        .topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    // The default icon is tinted with navigationIconTint, not with the color passed in.
    navigationIcon: @Composable (color: Color) -> Unit = {
        DefaultBackButton(navigationIconTint = navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    scrollState: ScrollState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Reading scrollState.value in composition recomposes this function as the scroll position
    // changes, but the target flips only at the zero boundary. For example, value 0 targets
    // elevation, and any value from 1 upward targets scrollElevation.
    val topAppBarElevation by animateFloatAsState(
        targetValue = if (scrollState.value > 0) scrollElevation.value else elevation.value,
        label = ""
    )
    // Resolves to the String-title overload without scroll state. topAppBarElevation.dp rebuilds
    // the Dp from the animated float.
    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        title = title,
        titleSize = titleSize,
        titleFontWeight = titleFontWeight,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = topAppBarElevation.dp,
        actions = actions,
    )
}

/**
 * LazyListState overload for callers that supply their own titleContent. It animates elevation
 * exactly like the String-title LazyListState overload, then hands off to the slot-based layout
 * overload.
 */
@Composable
fun WFTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = WFTopAppBarDefaults.topAppBarColors(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (tint: Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    lazyListState: LazyListState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    titleContent: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The bar is raised once the list has scrolled away from its top.
    val shouldShowElevation by remember {
        // Same rule as the other list-backed overloads: the bar is raised when the first visible
        // index is above 0 or its scroll offset is above 0. Only changes of the boolean cause
        // recomposition.
        derivedStateOf {
            lazyListState.firstVisibleItemIndex > 0 || lazyListState.firstVisibleItemScrollOffset > 0
        }
    }
    // Targets scrollElevation while scrolled and elevation at rest. animateFloatAsState eases
    // between them instead of jumping.
    val animatedElevation by animateFloatAsState(
        targetValue = if (shouldShowElevation) scrollElevation.value else elevation.value,
        label = "",
    )
    // Arguments are positional and match the slot-based overload's order exactly: modifier,
    // colors, homeAsUpEnabled, tint, icon, click handler, elevation, titleContent, actions.
    // Reordering that overload's parameters would silently mis-bind or fail to compile.
    WFTopAppBar(
        modifier,
        colors,
        homeAsUpEnabled,
        navigationIconTint,
        navigationIcon,
        onNavigationIconClicked,
        animatedElevation.dp,
        titleContent,
        actions,
    )
}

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
    // The shadow comes from the Surface, not from the TopAppBar, so the elevation passed in by the
    // scroll-aware overloads becomes a drop shadow under the whole bar. Surface's colour is not
    // set here, so it takes its default.
    Surface(
        modifier = modifier,
        shadowElevation = elevation
    ) {
        // Read inside the Surface content and handed to WFTopAppBarHomeAsUpContent together with
        // the up flag, click callback, icon and tint.
        val context = LocalContext.current
        // Only the navigation slot is wrapped. Title and actions go straight to TopAppBar, which
        // applies colors to its container, title and action content.
        TopAppBar(
            title = titleContent,
            navigationIcon = {
                WFTopAppBarHomeAsUpContent(
                    homeAsUpEnabled = homeAsUpEnabled,
                    onNavigationIconClicked = onNavigationIconClicked,
                    context = context,
                    navigationIcon = navigationIcon,
                    navigationIconTint = navigationIconTint
                )
            },
            actions = actions,
            colors = colors
        )
    }
}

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
        elevation: Dp = WFTopAppBarDefaults.elevation,
        scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
        centerAlignTitle: Boolean = true,
        scrollState: ScrollState,
        titleContent: @Composable () -> Unit,
        actions: @Composable RowScope.() -> Unit = {},
) {
        // Captured once per composition and used as a key of the remembered back-click lambdas
        // below, so the lambda is rebuilt if the context changes.
        val context = LocalContext.current
        // The container colour is animated here and drawn by the outer Surface. For example,
        // scrollState.value 0 shows colors.containerColor, and any positive value fades to
        // colors.scrolledContainerColor. The inner bars are given transparent containers so this
        // animated colour shows through.
        val containerColor by
                animateColorAsState(
                        targetValue =
                                if (scrollState.value > 0) colors.scrolledContainerColor
                                else colors.containerColor,
                        label = "",
                )
        // Uses the same value > 0 test as the colour, so colour and shadow always change together.
        val surfaceElevation by
                animateFloatAsState(
                        targetValue = if (scrollState.value > 0) scrollElevation.value else elevation.value,
                        label = "",
                )

        // Carries both the animated colour and the animated shadow. The app bar inside adds only
        // layout and content.
        Surface(
                modifier = modifier,
                color = containerColor,
                shadowElevation = surfaceElevation.dp,
        ) {
                // Both branches are identical apart from the Material composable and the matching
                // defaults colour factory. A change to the navigation-icon handling must be made
                // in both.
                if (centerAlignTitle) {
                        // statusBarsPadding on the bar and windowInsets passed to it are both
                        // applied, so the bar's top offset depends on both values.
                        CenterAlignedTopAppBar(
                                title = titleContent,
                                modifier = Modifier.statusBarsPadding(),
                                navigationIcon = {
                                        // Default is to just finish the activity
                                        val onBackClick =
                                                remember(homeAsUpEnabled, onNavigationIconClicked, context) {
                                                        {
                                                                // The check repeats the clickable's enabled flag. As
                                                                // a result, the lambda does nothing when
                                                                // homeAsUpEnabled is false, even if it were invoked
                                                                // another way.
                                                                if (homeAsUpEnabled) {
                                                                        // invoke() returns Unit, which is non-null, so the
                                                                        // elvis branch runs only when no callback was given.
                                                                        // Then the activity is finished if the context is an
                                                                        // Activity; otherwise nothing happens.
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
                                                // The icon is drawn even when homeAsUpEnabled is
                                                // false. Only its click is disabled. It is always
                                                // given navigationIconTint, whatever tint the
                                                // default lambda itself uses.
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
                        // Start-aligned version of the branch above. It uses
                        // WFTopAppBarDefaults.topAppBarColors with transparent containers so the
                        // Surface colour shows through.
                        TopAppBar(
                                title = titleContent,
                                modifier = Modifier.statusBarsPadding(),
                                navigationIcon = {
                                        // Default is to just finish the activity
                                        val onBackClick =
                                                remember(homeAsUpEnabled, onNavigationIconClicked, context) {
                                                        {
                                                                // Same rule as the centre-aligned branch: the action
                                                                // runs only while homeAsUpEnabled is true.
                                                                if (homeAsUpEnabled) {
                                                                        // The explicit callback wins. Activity.finish is the
                                                                        // fallback only when onNavigationIconClicked is null
                                                                        // and the context is an Activity.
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
                                                // Drawn regardless of homeAsUpEnabled. The
                                                // surrounding Box decides only whether it reacts to
                                                // clicks.
                                                navigationIcon.invoke(navigationIconTint)
                                        }
                                },
                                actions = actions,
                                windowInsets = windowInsets,
                                colors =
                                        WFTopAppBarDefaults.topAppBarColors(
                                                containerColor = Color.Transparent,
                                                scrolledContainerColor = Color.Transparent,
                                        ),
                        )
                }
        }
}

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
	// remember has no key, so the derived state stays bound to the LazyListState from the first
	// composition.
	val shouldShowElevation by remember {
		derivedStateOf {
			// Reads both the index and the pixel offset of the first visible item, so
			// elevation shows whenever the list is away from its top.
			lazyListState.firstVisibleItemIndex > 0 || lazyListState.firstVisibleItemScrollOffset > 0
		}
	}

	// Animates between the two elevation floats. The result is converted back to Dp before
	// delegating.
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

	// Positional call that matches the default-arguments WFCenterAlignedTopAppBar parameter order,
	// ending with elevation and then actions. Inserting or reordering a parameter there would
	// shift these bindings.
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

// Center-aligned top app bar whose elevation animates between elevation and
// scrollElevation depending on whether the given scroll state is scrolled.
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
    scrollState: ScrollState,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    scrollElevation: Dp = WFTopAppBarDefaults.scrollElevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Positive scroll targets scrollElevation, and zero targets elevation. Reading
    // scrollState.value here makes this function recompose while scrolling.
    val animatedElevation by animateFloatAsState(
        targetValue = if (scrollState.value > 0) scrollElevation.value else elevation.value,
        label = ""
    )

    // Named arguments without a state parameter resolve to the default-arguments overload, which
    // receives the animated elevation as a plain Dp.
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        title = title,
        titleSize = titleSize,
        titleFontWeight = titleFontWeight,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        elevation = Dp(animatedElevation),
        actions = actions
    )
}

/*
 * Center-aligned top app bar with default arguments.
 */
@Composable
fun WFCenterAlignedTopAppBar(
    modifier: Modifier = Modifier,
    title: String = "WF",
    titleSize: TextUnit = WFTopAppBarDefaults.titleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.titleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    // The default icon uses navigationIconTint rather than the color it is handed
    navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Calls the composable-title WFCenterAlignedTopAppBar, with the String title rendered as a
    // WFText that uses WahooTheme colour, font family and letter spacing. titleSize and
    // titleFontWeight are applied here and nowhere else.
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        titleContent = {
            WFText(
                text = title,
                color = WahooTheme.colors.textPrimary,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = titleFontWeight,
                fontSize = titleSize,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
            )
        },
        elevation = elevation,
        actions = actions,
    )
}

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
    // A null scrollBehavior or state counts as 0f collapsed, so the bar then keeps the resting
    // elevation. For example, collapsedFraction 0.985 gives false and 0.995 gives true. The
    // derived state recomposes only when this comparison flips.
    derivedStateOf { (scrollBehavior?.state?.collapsedFraction ?: 0f) >= 0.99f }
  }
  // Eases between the resting elevation and scrollElevation once the collapse crosses the 0.99
  // threshold.
  val animatedElevation by animateFloatAsState(
    targetValue = if (shouldShowElevation) scrollElevation.value else elevation.value,
    label = "",
  )
  // Positional call in the order of the composable-title overload below: the elevation comes
  // before the title lambda, and actions is last. The title is a single-line Text that ends with
  // an ellipsis when too long.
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

/**
 * The composable-title medium bar. It chooses a container colour from the scroll behaviour, draws
 * it with the given shadow on a Surface, and renders MediumTopAppBarContent under a theme that
 * overrides only typography.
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
    // Passed to MediumTopAppBarContent together with the icon, tint, up flag and click callback.
    val context: Context = LocalContext.current // Grabbed outside of MaterialTheme

    // Compute the top app bar's color from the colors and the scroll behavior
    val appBarContainerColor = if (scrollBehavior != null) {
        // The scroll behaviour and both colours from colors are handed to the defaults helper, and
        // its result becomes the Surface colour.
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            scrollBehavior,
            colors.containerColor,
            colors.scrolledContainerColor,
        )
    } else {
        // Without a scroll behaviour the colour is fixed, and scrolledContainerColor is never
        // used.
        colors.containerColor
    }
    // The colour and shadow are both drawn here, so the bar's background is this Surface.
    Surface(
        modifier = modifier,
        color = appBarContainerColor,
        shadowElevation = elevation,
    ) {
        // Overrides only typography. Colour scheme and shapes stay those of the enclosing
        // MaterialTheme.
        MaterialTheme(
            typography = typography,
        ) {
            // The trailing () invokes the value that MediumTopAppBarContent returns. Removing it
            // would compose nothing.
            MediumTopAppBarContent(
                appBarModifier = appBarModifier,
                titleContent = titleContent,
                actions = actions,
                windowInsets = windowInsets,
                scrollBehavior = scrollBehavior,
                homeAsUpEnabled = homeAsUpEnabled,
                onNavigationIconClicked = onNavigationIconClicked,
                context = context,
                navigationIcon = navigationIcon,
                navigationIconTint = navigationIconTint,
            )()
        }
    }
}
// end WFMediumTopAppBar

// Large top app bar with a plain text title: fills in defaults and hands a single-line,
// ellipsized title to the composable-title overload.
@Composable
fun WFLargeTopAppBar(
    modifier: Modifier = Modifier,
    appBarModifier: Modifier = Modifier.statusBarsPadding(),
    title: String = "WF",
    typography: Typography = WFTopAppBarDefaults.largeTopAppBarTypography(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable ((Color) -> Unit) = {
        DefaultBackButton(navigationIconTint)
    },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.largeTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    actions: @Composable (RowScope.() -> Unit) = {},
) {
    // Delegates to the composable-title overload below, with the title as single-line ellipsized
    // Text styled by the typography that overload installs.
    WFLargeTopAppBar(
        modifier = modifier,
        appBarModifier = appBarModifier,
        typography = typography,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior,
        elevation = elevation,
        titleContent = {
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        actions = actions,
    )
}

/**
 * Lays out the large bar by hand with Rows instead of a Material large bar. The navigation icon's
 * side depends on the screen width, and the whole bar area acts as the up button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WFLargeTopAppBar(
    modifier: Modifier = Modifier,
    appBarModifier: Modifier = Modifier.statusBarsPadding(),
    typography: Typography = WFTopAppBarDefaults.largeTopAppBarTypography(),
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint,
    navigationIcon: @Composable (Color) -> Unit = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = WFTopAppBarDefaults.windowInsets,
    colors: TopAppBarColors = WFTopAppBarDefaults.largeTopAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    elevation: Dp = WFTopAppBarDefaults.elevation,
    titleContent: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {

    // With a scroll behaviour the colour comes from the defaults helper. Without one, the elvis
    // falls back to the static containerColor.
    val appBarContainerColor = scrollBehavior?.let {
        // The scroll behaviour and the two colours from colors are passed to the defaults helper.
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            it,
            colors.containerColor,
            colors.scrolledContainerColor
        )
    } ?: colors.containerColor

    // Screen width in dp decides where the navigation icon goes.
    val screenWidth = WahooTheme.deviceSettings.screenWidth

    // Draws the chosen colour and the given shadow under the whole bar, including the inset
    // padding.
    Surface(
        modifier = modifier,
        color = appBarContainerColor,
        shadowElevation = elevation
    ) {
        // Swaps in the large-bar typography for everything in the bar without changing colours or
        // shapes.
        MaterialTheme(typography = typography) {
            // The whole padded area is the click target, with no ripple because indication is
            // null. It is enabled only when homeAsUpEnabled is true. A null
            // onNavigationIconClicked makes the click a no-op, with no fallback to finishing the
            // activity.
            Box(
                modifier = appBarModifier
                    .windowInsetsPadding(windowInsets)
                    .clickable(
                        enabled = homeAsUpEnabled,
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() }
                    ) { onNavigationIconClicked?.invoke() }
            ) {
                // SpaceBetween pushes the title group to the start and the actions group to the
                // end. Horizontal padding comes from the theme dimens.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = WahooTheme.dimens.horizontalPadding),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {

                    // Start group: the narrow-screen navigation icon followed by the title,
                    // centred vertically.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // For example, a width of 400 puts the icon before the title.
                        if (screenWidth < 550) {
                            // Given navigationIconTint. The default lambda uses that same value.
                            navigationIcon(navigationIconTint)
                        }
                        // Start padding is added only when the width is strictly above 550. At 550
                        // exactly, the icon moves to the end but the title gets no padding. At
                        // 600, the title is padded by horizontalPaddingLg.
                        Box(
                            modifier = Modifier
                                .padding(start = if (screenWidth > 550) (WahooTheme.dimens.horizontalPaddingLg) else 0.dp)
                        ) {
                            // Nested theme whose typography is a copy of the given one with one
                            // style taken from a default Typography's titleLarge. It applies only
                            // to titleContent.
                            MaterialTheme(typography = typography.copy(Typography().titleLarge)) {
                                titleContent()
                            }
                        }
                    }

                    // End group: the actions, followed by the navigation icon on wider screens.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Actions run in a plain Row, so the RowScope receiver is this Row.
                        actions()
                        // Uses >= so that exactly one of the two icon slots is filled for any
                        // width. For example, 550 and 700 both place the icon after the actions.
                        if (screenWidth >= 550) {
                            // Wide-screen position of the same navigation icon, drawn after any
                            // actions.
                            navigationIcon(navigationIconTint)
                        }
                    }
                }

            }

        }
    }


}

/**
 * Default icon for the navigation slot of every bar here. It draws only the chevron and has no
 * click handling, so clicks are handled by whatever wraps it.
 */
@Composable
fun DefaultBackButton(navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint) {
    // The size comes from WahooTheme dimens and the tint from the argument. contentDescription is
    // the fixed string "backIcon".
    Icon(
        painter = painterResource(id = R.drawable.ic_chevron_left),
        contentDescription = "backIcon",
        modifier = Modifier.size(WahooTheme.dimens.iconSize),
        tint = navigationIconTint,
    )
}
