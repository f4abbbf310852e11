/*
 * Keeps one shared composable lambda that draws the app's snackbar host for whatever
 * SnackbarHostState the caller passes in.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFSnackBarHost

internal object `ComposableSingletons$WFMainActivityKt` {
    /**
     * Because this is a var, a reassignment is seen by any code that reads it afterwards.
     */
    @Suppress("KotlinConstantConditions", "RedundantLambdaArrow", "PropertyName")
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        WFSnackBarHost(hostState = snackbarHostState)
    }
}
