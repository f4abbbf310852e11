/*
 * Builds the header row of a bottom sheet by delegating to WFCenterAlignedTopAppBar with a close
 * icon in the navigation slot, transparent container colors (scrolled or not) and zero elevation.
 * The two overloads differ only in the title: one hands the plain string to the bar, the other
 * supplies its own two-line title content. In both, showCloseButton is passed as homeAsUpEnabled
 * and a tap on the navigation icon calls onClose. The icon lambda receives a tint from the app bar
 * and applies it through a ColorFilter, so the close icon follows the bar's navigation color.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme

/**
 * Title-only variant: the bar lays out and styles the title string itself, and any actions are
 * placed in the bar's RowScope.
 */
@Composable
fun WFBottomSheetTitleContent(
    modifier: Modifier = Modifier,
    title: String,
    showCloseButton: Boolean = true,
    actions: @Composable (RowScope.() -> Unit) = {},
    onClose: () -> Unit = {}
) = WFCenterAlignedTopAppBar(
    modifier = modifier,
    title = title,
    homeAsUpEnabled = showCloseButton,
    navigationIcon = { tint ->
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "close",
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(tint)
        )
    },
    actions = actions,
    onNavigationIconClicked = onClose,
    colors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = Color.Transparent,
        scrolledContainerColor = Color.Transparent
    ),
    elevation = 0.dp
)

/**
 * Title-plus-subtitle variant: the title argument is omitted and titleContent is passed instead,
 * which stacks title and subtitle centered in a Column.
 */
@Composable
fun WFBottomSheetTitleContent(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    showCloseButton: Boolean = true,
    actions: @Composable (RowScope.() -> Unit) = {},
    onClose: () -> Unit = {}
) = WFCenterAlignedTopAppBar(
    modifier = modifier,
    homeAsUpEnabled = showCloseButton,
    navigationIcon = { tint ->
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "close",
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(tint)
        )
    },
    actions = actions,
    onNavigationIconClicked = onClose,
    colors = WFTopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = Color.Transparent,
        scrolledContainerColor = Color.Transparent
    ),
    elevation = 0.dp,
    titleContent = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Line height equals font size, so each line box is no taller than its text and the
            // two lines sit close together.
            WFText(
                text = title,
                color = WahooTheme.colors.textPrimary,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = WFTopAppBarDefaults.titleFontWeight,
                fontSize = WFTopAppBarDefaults.titleSize,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
                lineHeight = WFTopAppBarDefaults.titleSize
            )
            // Secondary text color and the smaller subtitle size and weight set it apart from the
            // title above.
            WFText(
                text = subtitle,
                color = WahooTheme.colors.textSecondary,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = WFTopAppBarDefaults.subtitleFontWeight,
                fontSize = WFTopAppBarDefaults.subtitleSize,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
                lineHeight = WFTopAppBarDefaults.subtitleSize
            )
        }
    }
)
