/*
 * Two selection styles for bottom sheet lists: standard and grouped.
 */
package com.ralrevio.compose.ui

enum class WFBottomSheetListSelectionStyle {
    STANDARD, GROUPED,
}
