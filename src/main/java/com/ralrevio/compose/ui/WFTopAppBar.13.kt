package com.ralrevio.compose.ui

import android.content.Context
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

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

    // Without a scrollBehavior the bar keeps containerColor and never switches to
    // scrolledContainerColor.
    val appBarContainerColor = scrollBehavior?.let {
        WFTopAppBarDefaults.calculateColorFromScrollBehavior(
            it,
            colors.containerColor,
            colors.scrolledContainerColor
        )
    } ?: colors.containerColor

    val context: Context = LocalContext.current

    Surface(
        modifier = modifier,
        color = appBarContainerColor,
        shadowElevation = elevation
    ) {
        // This typography also applies to the actions and the navigation icon.
        MaterialTheme(typography = typography) {
            // When homeAsUpEnabled, a tap anywhere in the bar, not only on the icon, calls
            // onNavigationIconClicked, with no ripple. A null callback makes the tap do nothing.
            Box(
                modifier = appBarModifier
                    .windowInsetsPadding(windowInsets)
                    .clickable(
                        enabled = homeAsUpEnabled,
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() }
                    ) { onNavigationIconClicked?.invoke() }
            ) {
                // SpaceBetween pins the icon and title group to the start and the actions group to
                // the end.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = WahooTheme.dimens.paddingStandard),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Below a width of 550 the navigation icon leads the title. At 550 and
                        // above it trails the actions instead. At exactly 550 the icon trails and
                        // the title still gets no start padding, because the padding check is
                        // strictly greater.
                        if (context.getDeviceScreenWidth() < 550) {
                            navigationIcon(navigationIconTint)
                        }
                        Box(
                            modifier = Modifier
                                .padding(start = if (context.getDeviceScreenWidth() > 550) (WahooTheme.dimens.paddingLarge) else 0.dp)
                        ) {
                            // The positional argument replaces displayLarge with the default
                            // Material titleLarge. Every other style still comes from typography.
                            MaterialTheme(typography = typography.copy(Typography().titleLarge)) {
                                titleContent()
                            }
                        }
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        actions()
                        if (context.getDeviceScreenWidth() >= 550) {
                            navigationIcon(navigationIconTint)
                        }
                    }
                }

            }

        }
    }


}

/**
 * The icon has no click handler of its own. Inside WFLargeTopAppBar, taps are handled by the
 * enclosing bar.
 */
@Composable
fun DefaultBackButton(navigationIconTint: Color = WFTopAppBarDefaults.navigationIconTint) {
    Icon(
        painter = painterResource(id = R.drawable.ic_chevron_left),
        contentDescription = "backIcon",
        modifier = Modifier.size(WahooTheme.dimens.iconSize),
        tint = navigationIconTint,
    )
}
