package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

internal object ComposableSingletonsWFQrScanActivityKt {
    /**
     * The tint comes from the caller, and the size follows WahooTheme.dimens.iconSize.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_1: @Composable (Color) -> Unit = { color: Color ->
        val tmp0 = WahooTheme.dimens.iconSize
        val tmp1 = Modifier.size(tmp0)
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "close",
            modifier = tmp1,
            colorFilter = ColorFilter.tint(color)
        )
    }

    /**
     * Reads lambda_1 when it runs, not when it is defined, so the app bar's navigation icon is the
     * close icon, tinted with the Color the app bar passes to it.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_2: @Composable () -> Unit = {
        WFCenterAlignedTopAppBar(
            title = stringResource(R.string.Pair_ELEMENT),
            // The close icon stands where the back arrow would and finishes the screen.
            homeAsUpEnabled = true,
            navigationIcon = lambda_1,
            elevation = WahooTheme.dimens.appBarElevationOnScroll,
        )
    }

    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_3: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }
}
