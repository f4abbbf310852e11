/*
 * Draws a close icon tinted with a caller-supplied color. invoke unwraps the Color to its raw
 * ULong and hands it to invokeColor. invokeColor compares that value with the composer to extend
 * the change bits, then either skips or draws an Image from the ic_close drawable, sized by the
 * theme's icon size and tinted with the rebuilt color.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsWFBottomSheetTitleContentKt2 : Lambda<Unit>(3),
    Function3<Color, Composer?, Int, Unit> {
  override operator fun invoke(
    color: Color,
    composer: Composer?,
    changed: Int,
  ) {
    invokeColor(color.value, composer, changed)
  }

  public fun invokeColor(
    colorValue: ULong,
    composer: Composer?,
    changed: Int,
  ) {
    var dirty = changed
    if (dirty and 14 == 0) {
      // The ULong is compared as a Long through the composer's long overload; an unchanged color
      // with changed 16 yields 18, which masked by 91 stays 18 and allows a skip.
      dirty = dirty or (if (composer!!.changed(colorValue.toLong())) 4 else 2)
    }
    if (dirty and 91 != 18 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(40715839, dirty, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}WFBottomSheetTitleContentKt.lambda-2.<anonymous> (WFBottomSheetTitleContent.kt:32)")
      }
      Image(painter = painterResource(R.drawable.ic_close), contentDescription = "close", modifier =
          Modifier.size(WahooTheme.dimens.iconSize), colorFilter =
          ColorFilter.tint(Color(colorValue)))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
