/*
 * Supplies an AnimatedContent transition spec for Int states that ignores the initial and target
 * values and always returns the shared default content transform.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform

import com.ralrevio.compose.util.AnimationDefaults

internal object HeadwindModeTransitionLambda : Function1<AnimatedContentTransitionScope<Int>, ContentTransform> {
  override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform =
    AnimationDefaults.defaultAnimatedContentTransform()
}
