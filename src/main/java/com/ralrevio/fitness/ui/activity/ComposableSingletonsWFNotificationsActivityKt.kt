/*
 * Provides shared composable lambdas that callers hand over as slot content: a snackbar host bound
 * to the SnackbarHostState it receives, and a close icon. The icon lambda takes its tint as a
 * parameter, so the caller picks the color while the size always comes from the theme's iconSize.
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

internal object `ComposableSingletons$WFNotificationsActivityKt` {
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    /**
     * ColorFilter.tint recolours the drawable's drawn pixels with the given color, and the "close"
     * description is what accessibility services announce for the image.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_2: @Composable (Color) -> Unit = { color: Color ->
        val tmp0 = WahooTheme.dimens.iconSize
        val tmp1 = Modifier.size(tmp0)
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "close",
            modifier = tmp1,
            colorFilter = ColorFilter.tint(color)
        )
    }
}
