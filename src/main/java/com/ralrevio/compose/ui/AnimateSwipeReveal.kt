/*
 * Plays the reveal animations only once a swipe will dismiss. The background reveal fraction runs
 * from 0 to 1 in a coroutine launched on the receiver scope, while the icon scale steps suspend
 * the caller until the pop finishes.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.animateSwipeReveal(
    willDismiss: Boolean,
    showColorAnimation: Boolean,
    revealSize: Animatable<Float, AnimationVector1D>,
    showScaleAnimation: Boolean,
    iconSize: Animatable<Float, AnimationVector1D>,
) {
    if (!willDismiss) return
    if (showColorAnimation) {
        revealSize.snapTo(0f)
        // Launched rather than awaited so the 400 ms reveal runs alongside the icon scale steps
        // below instead of delaying them.
        launch { revealSize.animateTo(1f, tween(400)) }
    } else {
        revealSize.snapTo(1f)
    }
    if (!showScaleAnimation) {
        iconSize.snapTo(1f)
        return
    }
    // Icon pops: shrink, overshoot, then settle back to its normal size
    iconSize.snapTo(0.8f)
    iconSize.animateTo(1.45f, spring(0.2f))
    iconSize.animateTo(1f, spring(0.75f))
}
