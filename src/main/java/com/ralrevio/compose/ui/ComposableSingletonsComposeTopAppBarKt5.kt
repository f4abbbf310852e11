/*
 * An empty two-argument composable function object traced under the lambda-5 key; calling it adds
 * no content to the composition.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsComposeTopAppBarKt5 : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, changed: Int) {
    if (changed and 11 != 2 || !composer!!.skipping) {
      // Start and end are each guarded by their own tracing check, so with tracing off neither
      // call is made.
      if (isTraceInProgress()) {
        traceEventStart(1032689518, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}ComposeTopAppBarKt.lambda-5.<anonymous> (ComposeTopAppBar.kt:242)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
