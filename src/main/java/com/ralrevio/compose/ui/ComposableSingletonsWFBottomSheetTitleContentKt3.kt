/*
 * A RowScope composable function object with an empty body traced under its own key; the scope
 * argument is never read.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsWFBottomSheetTitleContentKt3 : Lambda<Unit>(3),
    Function3<RowScope, Composer?, Int, Unit> {
  override operator fun invoke(
    rowScope: RowScope,
    composer: Composer?,
    changed: Int,
  ) {
    // composer!! is reached only when the masked bits equal 16; with any other bits, such as 0,
    // the empty body runs and a null composer goes unnoticed.
    if (changed and 81 != 16 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(1971694932, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}WFBottomSheetTitleContentKt.lambda-3.<anonymous> (WFBottomSheetTitleContent.kt:55)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
