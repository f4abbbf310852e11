/*
 * A two-argument composable function object whose body emits nothing; when run, it only brackets
 * an empty trace section under the lambda-1 key while tracing is active.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsComposeTopAppBarKt1 : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, changed: Int) {
    // Mask 11: changed 2 gives 2, so it may skip; changed 3 gives 3 and runs.
    if (changed and 11 != 2 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-1015364014, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}ComposeTopAppBarKt.lambda-1.<anonymous> (ComposeTopAppBar.kt:62)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
