/*
 * Builds four composable lambdas once, when the object is first used, and keeps them as fields so
 * every caller gets the same instance. Each wraps a numbered singleton body in
 * composableLambdaInstance and casts the result to a function type ending in a Composer and an
 * Int. The first also takes a SnackbarHostState.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Holds the view's composable lambdas; their bodies are the numbered singleton classes.
@Suppress("ktlint:standard:class-naming", "UNCHECKED_CAST")
object `ComposableSingletons$WFKickrGuidesViewKt` {
    /**
     * The integer is the group key Compose uses to identify this lambda, and false marks it as
     * untracked; each key in this object is distinct.
     */
    internal val `lambda-1`: Function3<SnackbarHostState, Composer, Int, Unit> =
        composableLambdaInstance(
            -543243080,
            false,
            `ComposableSingletons$WFKickrGuidesViewKt$1`.INSTANCE,
        ) as Function3<SnackbarHostState, Composer, Int, Unit>

    /**
     * Takes nothing besides Composer and the changed-flags Int, so it fits a plain composable slot
     * with no arguments.
     */
    internal val `lambda-2`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            136138902,
            false,
            `ComposableSingletons$WFKickrGuidesViewKt$2`.INSTANCE,
        ) as Function2<Composer, Int, Unit>

    internal val `lambda-3`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2070851775,
            false,
            `ComposableSingletons$WFKickrGuidesViewKt$3`.INSTANCE,
        ) as Function2<Composer, Int, Unit>

    /**
     * Same pattern as lambda-2, with its own key.
     */
    internal val `lambda-4`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -105064546,
            false,
            `ComposableSingletons$WFKickrGuidesViewKt$4`.INSTANCE,
        ) as Function2<Composer, Int, Unit>
}
