/*
 * A RowScope composable function object whose body emits nothing; it only opens and closes a trace
 * section under its own key when tracing is active.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsWFBottomSheetTitleContentKt1 : Lambda<Unit>(3),
    Function3<RowScope, Composer?, Int, Unit> {
  override operator fun invoke(
    rowScope: RowScope,
    composer: Composer?,
    changed: Int,
  ) {
    // Unlike the color lambdas here, it does no comparison of its own, so the caller's change bits
    // alone decide: 16 may skip, while 80 masks to 80 and runs.
    if (changed and 81 != 16 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(792304339, changed, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}WFBottomSheetTitleContentKt.lambda-1.<anonymous> (WFBottomSheetTitleContent.kt:23)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
