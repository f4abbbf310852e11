/*
 * Holds one shared composable lambda, built once on first access, that renders a snackbar host for
 * a given SnackbarHostState; its key matches the one traced by the singleton it wraps.
 */
package com.ralrevio.compose.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Unit

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsWFBottomSheetScaffoldKt {
  internal val `lambda-1`: Function3<SnackbarHostState, Composer?, Int, Unit> =
      composableLambdaInstance(-690074238, false, ComposableSingletonsWFBottomSheetScaffoldKt1) as Function3<SnackbarHostState, Composer?, Int, Unit>
}
