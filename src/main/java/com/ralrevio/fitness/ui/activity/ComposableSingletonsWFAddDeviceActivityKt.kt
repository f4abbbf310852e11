/*
 * Holds two stored composable lambdas: one renders a snackbar host for the SnackbarHostState
 * passed in, and the other draws a tinted close icon.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

object `ComposableSingletons$WFAddDeviceActivityKt` {
    internal val lambda_1: @Composable (SnackbarHostState) -> Unit = { WFSnackBarHost(hostState = it) }
    /**
     * Draws the ic_close drawable at the theme's icon size, tinted with the Color argument so the
     * caller picks its color; the content description is the fixed text close.
     */
    internal val lambda_2: @Composable (Color) -> Unit = {
        val close = R.drawable.ic_close
        val modifier = Modifier
                        .size(WahooTheme.dimens.iconSize)
        val color = it
        Image(painter = painterResource(id = close), contentDescription = "close", modifier = modifier, 
            colorFilter = ColorFilter.tint(color = color))
    }
}
