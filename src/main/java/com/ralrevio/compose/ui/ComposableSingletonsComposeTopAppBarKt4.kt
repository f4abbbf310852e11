/*
 * A RowScope composable function object for the lambda-4 key; the scope is unused and the body
 * emits nothing beyond an optional trace section.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsComposeTopAppBarKt4 : Lambda<Unit>(3),
    Function3<RowScope, Composer?, Int, Unit> {
  override operator fun invoke(rowScope: RowScope, composer: Composer?, changed: Int) {
    // When the masked bits differ from 16, the body runs without asking the composer, so a caller
    // passing those bits gets a trace section rather than a skip.
    if (changed and 81 != 16 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(272073332, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}ComposeTopAppBarKt.lambda-4.<anonymous> (ComposeTopAppBar.kt:93)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
