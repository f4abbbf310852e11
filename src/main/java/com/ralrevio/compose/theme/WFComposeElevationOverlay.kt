package com.ralrevio.compose.theme

import androidx.compose.material.ElevationOverlay
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ln

/**
 * An [ElevationOverlay] that applies an alpha mask over the surface color in dark themes.
 *
 * @param applyComposite If the overlay should be applied over the surface color or not.
 * @param useDefaultOverlay If android's default overlay or wahoo's custom overlay should be used.
 */
open class WFComposeElevationOverlay(
    private val applyComposite: Boolean = true,
    private val useDefaultOverlay: Boolean = false,
) : ElevationOverlay {
  /**
   * Returns the color that will be displayed on the [Surface] at [elevation], and composition of
   * [color].
   */
  @Composable
  override fun apply(color: Color, elevation: Dp): Color {
    // The overlay is only applied in dark themes when compositing is enabled.
    if (!MaterialTheme.colors.isLight && elevation > 0.dp && applyComposite) {
      // The translucent tint is blended over color; light themes, 0dp, or applyComposite off
      // return color untouched.
      return calculateForegroundColor(color, elevation, useDefaultOverlay).compositeOver(color)
    }
    return color
  }

  /**
   * Returns the color that will be displayed on the [Surface] at [elevation], without the
   * composition of [color].
   */
  @Composable
  private fun calculateForegroundColor(
    color: Color,
    elevation: Dp,
    useDefaultOverlay: Boolean
  ): Color {
    // The percentage by which the overlay alpha should be lightened.
    val alphaProportion = ((4.5f * ln(elevation.value + 1)) + 2f) / 100f

    // User requests android or wahoo overlay
    val contentColorFor = if (useDefaultOverlay) {
      contentColorFor(color)
    } else {
      wahooContentColorFor(color)
    }

    // Alpha grows logarithmically with elevation: 1dp gives (4.5·ln2 + 2)/100 ≈ 0.051, 8dp gives
    // (4.5·ln9 + 2)/100 ≈ 0.119.
    return contentColorFor.copy(alpha = alphaProportion)
  }

  /**
   * Returns the theme's content color for [color], falling back to the current
   * [LocalContentColor] when it is unspecified.
   */
  @Composable
  private fun wahooContentColorFor(color: Color): Color {
    val contentColor = MaterialTheme.colors.wahooContentColorFor(color)
    if (contentColor == Color.Unspecified) {
      // Unspecified carries no usable color to tint with, so the ambient content color is used
      // instead.
      return LocalContentColor.current
    }
    return contentColor
  }
}
