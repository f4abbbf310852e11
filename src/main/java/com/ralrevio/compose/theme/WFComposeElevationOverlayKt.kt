@file:JvmName("WFComposeElevationOverlayKt")

package com.ralrevio.compose.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * Returns the "on" color that should be used for content on top of a color of [backgroundColor].
 * Currently this is [backgroundColor] itself.
 */
@Stable
fun Colors.wahooContentColorFor(backgroundColor: Color): Color {
  // The overlay tint therefore takes the background's own hue; only the overlay's alpha changes
  // it.
  return backgroundColor
}
