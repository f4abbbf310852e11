/*
 * Draws the ic_close drawable as an Image at the theme's icon size, tinted with the color passed
 * in; it matches the other color singleton here except for its trace key.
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

internal object ComposableSingletonsWFBottomSheetTitleContentKt4 : Lambda<Unit>(3),
    Function3<Color, Composer?, Int, Unit> {
  override operator fun invoke(
    color: Color,
    composer: Composer?,
    changed: Int,
  ) {
    // Passing color.value keeps both the comparison and the tint on the raw ULong;
    // Color(colorValue) rebuilds the same color at draw time.
    invokeColor(color.value, composer, changed)
  }

  public fun invokeColor(
    colorValue: ULong,
    composer: Composer?,
    changed: Int,
  ) {
    var dirty = changed
    // If the caller already set bits in 14, its verdict is kept and no comparison runs; otherwise
    // 4 marks a new color and 2 an equal one.
    if (dirty and 14 == 0) {
      dirty = dirty or (if (composer!!.changed(colorValue.toLong())) 4 else 2)
    }
    if (dirty and 91 != 18 || !composer!!.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(124567717, dirty, -1,
            "com.ralrevio.compose.ui.ComposableSingletons${'$'}WFBottomSheetTitleContentKt.lambda-4.<anonymous> (WFBottomSheetTitleContent.kt:63)")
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
