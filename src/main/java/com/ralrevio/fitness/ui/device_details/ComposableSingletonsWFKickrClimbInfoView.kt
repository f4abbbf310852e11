/*
 * Keeps one shared composable block for the climb info screen: given a SnackbarHostState, it
 * renders WFSnackBarHost bound to that state. The block is created once, when the object is first
 * used, and is reused on every later access.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.ralrevio.compose.ui.WFSnackBarHost

@Suppress("FunctionName", "UNCHECKED_CAST")
internal object `ComposableSingletons$WFKickrClimbInfoViewKt` {

    internal val `lambda-1`: Function3<SnackbarHostState, Composer, Int, Unit> =
            composableLambdaInstance(
                key = 1239792614,
                tracked = false,
                block = @Composable { it: SnackbarHostState ->
                    WFSnackBarHost(hostState = it)
                }
            ) as Function3<SnackbarHostState, Composer, Int, Unit>
}
