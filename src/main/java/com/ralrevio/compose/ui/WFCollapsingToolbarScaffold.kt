/*
 * Wraps the collapsing toolbar scaffold from the onebone library in the app's layout. The title
 * row moves between an expanded and a collapsed alignment. A pinned row keeps the navigation icon
 * and actions fixed at the top, and the body draws the caller's content with a divider over it.
 * One scaffold state drives the collapse and the default title padding, so callers who want to
 * read or control the collapse should hoist and pass that state.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.CollapsingToolbarScaffoldState
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState

/**
 * The default titleStartPadding is read from the state argument's toolbar progress, so it scales
 * linearly: progress 1 gives 16.dp, 0.5 gives 8.dp and 0 gives none.
 */
@Composable
fun WFCollapsingToolbarScaffold(
    state: CollapsingToolbarScaffoldState = rememberCollapsingToolbarScaffoldState(),
    title: @Composable () -> Unit,
    scrollStrategy: ScrollStrategy = ScrollStrategy.ExitUntilCollapsed,
    collapsedTitleAlignment: Alignment = Alignment.Center,
    expandedTitleAlignment: Alignment = Alignment.BottomStart,
    titleStartPadding: Dp = (16.dp * state.toolbarState.progress),
    navigationIcon: @Composable () -> Unit = {},
    background: @Composable (Modifier) -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit
) {

    // Serves as the minimum height of both toolbar rows and the fixed height of the icon and
    // action rows, which keeps the title, icon and actions on one centre line when collapsed.
    val appBarHeight = 56.dp

    // Status bar padding is applied before fillMaxSize, so the whole scaffold, toolbar included,
    // starts below the status bar.
    CollapsingToolbarScaffold(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxSize(),
        state = state,
        scrollStrategy = scrollStrategy,
        toolbar = {
            background(
                Modifier.pin()
            )

            Row(
                Modifier
                    .road(collapsedTitleAlignment, expandedTitleAlignment)
                    .padding(PaddingValues(start = titleStartPadding))
                    .defaultMinSize(minHeight = appBarHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title gets full emphasis regardless of the surrounding content alpha.
                CompositionLocalProvider(
                    LocalContentAlpha provides ContentAlpha.high,
                ) {
                    title()
                }
            }

            Row(
                Modifier
                    .pin()
                    .padding(PaddingValues(start = 16.dp, end = 16.dp))
                    .defaultMinSize(minHeight = appBarHeight),
                verticalAlignment = Alignment.Top,
            ) {
                CompositionLocalProvider(
                    LocalContentAlpha provides ContentAlpha.high,
                ) {
                    Row(
                        Modifier.height(appBarHeight),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        navigationIcon()
                    }
                }

                // The weighted spacer takes all leftover width, pushing the actions to the end
                // edge however wide the icon is.
                Spacer(Modifier.weight(1f))

                // Actions use medium alpha, so they draw dimmer than the navigation icon.
                CompositionLocalProvider(
                    LocalContentAlpha provides ContentAlpha.medium,
                ) {
                    Row(
                        Modifier.height(appBarHeight),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        actions()
                    }
                }
            }
        },
        body = {
            Box(contentAlignment = Alignment.TopStart) {
                content()

                // The divider comes after the content in the Box, so it is drawn over the
                // content's top edge. Its thickness is 0.9 of the theme divider size, for example
                // 1.dp becomes 0.9.dp.
                WFDivider(thickness = (WahooTheme.dimens.dividerSize.value * 0.9).dp)
            }
        },
    )

}
