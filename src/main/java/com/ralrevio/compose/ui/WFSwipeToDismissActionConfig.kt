/*
 * Bundles the look and the dismiss callback of one swipe-to-dismiss action into an immutable data
 * value.
 */
package com.ralrevio.compose.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality compares onDismiss by reference, so two otherwise equal configs may differ.
 */
data class WFSwipeToDismissActionConfig(
    val threshold: Float,
    val icon: ImageVector,
    val iconTint: Color,
    val iconText: String? = null,
    val background: Color,
    val stayDismissed: Boolean,
    val swapColorsOnThreshold: Boolean,
    val showScaleAnimation: Boolean = true,
    val showColorAnimation: Boolean = true,
    val onDismiss: () -> Unit
)
