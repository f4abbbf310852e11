/*
 * Provides shared composable lambdas for one screen: a snackbar host for the state it receives, a
 * loading indicator meant for animated show-and-hide content, and a white picture-in-picture icon.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Collections
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFSnackBarHost

internal object `ComposableSingletons$WFPlayrActivityKt` {
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    /**
     * The AnimatedVisibilityScope receiver means this lambda fits only where AnimatedVisibility
     * content is expected, so the indicator enters and leaves with that animation.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
        WFLoadingIndicator()
    }

    /**
     * The tint is fixed to white whatever the theme, and "Picture in Picture" is the description
     * accessibility services read.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_3: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Collections, "Picture in Picture", tint = Color.White
        )
    }
}
