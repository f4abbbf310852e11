/*
 * Derives a vertical pixel offset for the swipe icon from its scale animation, which is zero at
 * normal size.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class SwipeIconOffset(
    private val showScaleAnimation: Boolean,
    private val iconSize: Animatable<Float, AnimationVector1D>,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Scale 0.8 gives 2, pushing the icon down. Scale 1.45 gives -4.5, which rounds to -4 and
        // lifts it.
        val y = if (showScaleAnimation) (((1 - iconSize.value) * 10).roundToInt()) else 0
        return IntOffset(0, y)
    }
}
