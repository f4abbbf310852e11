/*
 * Holds three stored composable lambdas: a snackbar host for a given SnackbarHostState, a close
 * icon tinted by a given color, and a loading indicator.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

object `ComposableSingletons$WFAttributionsActivityKt` {
    internal val lambda_1: @Composable (SnackbarHostState) -> Unit = { WFSnackBarHost(hostState = it) }
    /**
     * Renders ic_close at the theme's icon size through a tint filter of the passed Color, so the
     * caller decides the icon color.
     */
    internal val lambda_2: @Composable (Color) -> Unit = {
        val close = R.drawable.ic_close
        val modifier = Modifier
                        .size(WahooTheme.dimens.iconSize)
        val color = it
        Image(painter = painterResource(id = close), contentDescription = "close", modifier = modifier, 
            colorFilter = ColorFilter.tint(color = color))
    }
    /**
     * Typed as an AnimatedVisibilityScope extension, so it fits as AnimatedVisibility content; it
     * only shows the loading indicator.
     */
    internal val lambda_3: @Composable AnimatedVisibilityScope.() -> Unit = { WFLoadingIndicator() }
}
