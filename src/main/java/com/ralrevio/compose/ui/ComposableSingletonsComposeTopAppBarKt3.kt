/*
 * An empty two-argument composable function object traced under the lambda-3 key; it produces no
 * UI.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsComposeTopAppBarKt3 : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, changed: Int) {
    // A null composer throws here only when changed masked with 11 equals 2, because the
    // dereference is reached only then.
    if (changed and 11 != 2 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-8719598, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}ComposeTopAppBarKt.lambda-3.<anonymous> (ComposeTopAppBar.kt:92)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
