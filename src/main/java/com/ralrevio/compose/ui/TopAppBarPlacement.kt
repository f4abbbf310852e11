package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max

// Least gap between the start edge and a start-aligned title.
private val TopAppBarTitleInset = 12.dp

class TopAppBarPlacement(
  private val navigationIconPlaceable: Placeable,
  private val layoutHeight: Int,
  private val titlePlaceable: Placeable,
  private val titleHorizontalArrangement: Arrangement.Horizontal,
  private val constraints: Constraints,
  private val actionIconsPlaceable: Placeable,
  private val measureScope: MeasureScope,
  private val titleVerticalArrangement: Arrangement.Vertical,
  private val titleBottomPadding: Int,
  private val titleBaseline: Int,
): (Placeable.PlacementScope) -> Unit {
  /**
   * Navigation icon sits at the start, action icons at the end, each centred vertically.
   */
  override operator fun invoke(scope: Placeable.PlacementScope) = with(scope) {
    // Navigation icon
    navigationIconPlaceable.placeRelative(
      x = 0,
      y = (layoutHeight - navigationIconPlaceable.height) / 2
    )

    // Title
    titlePlaceable.placeRelative(
      x = when (titleHorizontalArrangement) {
        Arrangement.Center -> {
          // Align in center, but make sure to not overlap with other items
          var center = (constraints.maxWidth - titlePlaceable.width) / 2
          // Only one correction applies; if the title overlaps both, the navigation icon wins.
          if (center < navigationIconPlaceable.width) { // Overlapping icon
            // Equivalent to center = navigationIconPlaceable.width.
            center += navigationIconPlaceable.width - center
          } else if (center + titlePlaceable.width >
            constraints.maxWidth - actionIconsPlaceable.width
          ) { // Overlapping actions
            // Shifts left so the title's end edge meets the action icons' start edge.
            center += (constraints.maxWidth - actionIconsPlaceable.width) -
                (center + titlePlaceable.width)
          }
          center
        }
        // Title's end edge touches the action icons; nothing stops it overlapping the navigation
        // icon.
        Arrangement.End -> {
          // Keep space between the title and the action icons or the navigation
          (constraints.maxWidth - titlePlaceable.width - actionIconsPlaceable.width)
        }
        else -> {
          // Keep padding from the navigation icon
          maxOf(with(measureScope) { TopAppBarTitleInset.roundToPx() }, navigationIconPlaceable.width)
        }
      },
      y = when (titleVerticalArrangement) {
        Arrangement.Center -> (layoutHeight - titlePlaceable.height) / 2
        Arrangement.Bottom -> {
          // Without padding the title's bottom sits flush with the layout bottom.
          if (titleBottomPadding == 0) {
            layoutHeight - titlePlaceable.height
          } else {
            val baseline = titleBaseline
            // Height 64, title 20, baseline 15, padding 16: shift max(0, 11) = 11, y = 33, so the
            // baseline lands at 48, 16 above the bottom.
            layoutHeight -
                // Titles vary: some are multiline, some are not. This offset should be set
                // according to the bottom of the title. This way, the bottom of the text
                // will be aligned with the bottom of the Navigation Icon, and the overall
                // placement with respect to unpadded TopAppBar is better across the two types.
                titlePlaceable.height -
                max(0, titleBottomPadding - titlePlaceable.height + baseline)
          }
        }
        else -> 0
      }
    )

    // Action icons
    actionIconsPlaceable.placeRelative(
      x = constraints.maxWidth - actionIconsPlaceable.width,
      y = (layoutHeight - actionIconsPlaceable.height) / 2
    )
  }
}
