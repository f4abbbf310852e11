/*
 * Follows the same empty-body pattern as the two-argument singletons but is typed to receive a
 * RowScope, which it ignores; it only traces under the lambda-2 key when tracing is active.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsComposeTopAppBarKt2 : Lambda<Unit>(3),
    Function3<RowScope, Composer?, Int, Unit> {
  override operator fun invoke(rowScope: RowScope, composer: Composer?, changed: Int) {
    // Mask 81: changed 16 gives 16 and skips if the composer is skipping; changed 17 gives 17 and
    // runs the body.
    if (changed and 81 != 16 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-900717776, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}ComposeTopAppBarKt.lambda-2.<anonymous> (ComposeTopAppBar.kt:63)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
