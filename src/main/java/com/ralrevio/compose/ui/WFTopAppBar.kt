package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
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
    titleSize: TextUnit = WFTopAppBarDefaults.TitleSize,
    titleFontWeight: FontWeight = WFTopAppBarDefaults.TitleFontWeight,
    homeAsUpEnabled: Boolean = false,
    navigationIconTint: Color = WFTopAppBarDefaults.NavigationIconTint,
    navigationIcon: @Composable ((Color) -> Unit)? = { DefaultBackButton(navigationIconTint) },
    onNavigationIconClicked: (() -> Unit)? = null,
    elevation: Dp = WFTopAppBarDefaults.Elevation,
    actions: @Composable (RowScope.() -> Unit) = { },
) {
    // Delegates to the slot-based overload, passing every argument through except the title, which
    // is built here as a WFText. Only size and weight can be changed by callers. Font family,
    // letter spacing and text color always come from WahooTheme, and the text color is always
    // textPrimary whatever [colors] is given, since [colors] is only passed on. An empty [title]
    // is still passed, so the title slot is never skipped.
    WFTopAppBar(
        modifier = modifier,
        colors = colors,
        homeAsUpEnabled = homeAsUpEnabled,
        navigationIconTint = navigationIconTint,
        navigationIcon = navigationIcon,
        onNavigationIconClicked = onNavigationIconClicked,
        elevation = elevation,
        title = {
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
