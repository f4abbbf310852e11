/*
 * Builds a circular outline that grows from the vertical midpoint of the left or right edge as
 * progress rises.
 */
package com.ralrevio.compose.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.sqrt

class CirclePath(private val progress: Float, private val start : Boolean): Shape {
  override fun createOutline(
    size: Size,
    layoutDirection: LayoutDirection,
    density: Density
  ): Outline {
    // When start is true x is 0, otherwise x is the right edge; y is always the vertical center.
    val center = Offset(if (start) 0f else size.width, size.center.y)
    // Radius is progress times the diagonal: a 300 by 400 size with progress 0.5 gives 250, and at
    // progress 1 the circle covers the whole box.
    val radius  = 1f * progress * sqrt(size.height * size.height + size.width * size.width)
    val path = Path().apply {
      addOval(Rect(center, radius))
    }
    return Outline.Generic(path)
  }
}
