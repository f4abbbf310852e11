/*
 * Renders a SnackbarHost for the given state, skipping it when the state and the change bits show
 * nothing new.
 */
package com.ralrevio.compose.ui

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsWFBottomSheetScaffoldKt1 : Lambda<Unit>(3),
    Function3<SnackbarHostState, Composer?, Int, Unit> {
  override operator fun invoke(
    it: SnackbarHostState,
    composer: Composer?,
    changed: Int,
  ) {
    var dirty = changed
    // The state is compared only when the caller left the bits in 14 clear; the code then sets 4
    // if the state differs and 2 if it does not.
    if (dirty and 14 == 0) {
      dirty = dirty or (if (composer!!.changed(it)) 4 else 2)
    }
    // With changed 16, the same state gives 18, which masks to 18 and may skip; a changed state
    // gives 20, which masks to 16 and runs.
    if (dirty and 91 != 18 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-690074238, dirty, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}WFBottomSheetScaffoldKt.lambda-1.<anonymous> (WFBottomSheetScaffold.kt:32)")
      }
      SnackbarHost(it)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
