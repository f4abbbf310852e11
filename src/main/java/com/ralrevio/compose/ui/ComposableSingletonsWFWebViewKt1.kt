package com.ralrevio.compose.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$WFWebViewKt` {
    // region Values
    @JvmField
    // Start of properties
	val lambda_1: @Composable() AnimatedVisibilityScope.() -> Unit = { WFLoadingIndicator() }
    // End of properties
    // endregion Values
}
