/*
 * Wraps Compose's AnimatedVisibility in two overloads whose enter and exit transitions default to
 * the vertical animations from AnimationDefaults, passing every argument through unchanged. One
 * overload is driven by a plain Boolean. The other is driven by a MutableTransitionState that the
 * caller owns, so the caller can also read the animation's progress.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralrevio.compose.util.AnimationDefaults

/**
 * Standard [AnimatedVisibility] with [AnimationDefaults.defaultEnterVerticalAnimatedVisibility] and [AnimationDefaults.defaultExitVerticalAnimatedVisibility]
 */
@Composable
fun WFAnimatedVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = AnimationDefaults.defaultEnterVerticalAnimatedVisibility(),
    exit: ExitTransition = AnimationDefaults.defaultExitVerticalAnimatedVisibility(),
    label: String = "AnimatedVisibility",
    content: @Composable() AnimatedVisibilityScope.() -> Unit
) {
    // Arguments are forwarded by position, so their order must keep matching the library's
    // parameter order for the Boolean overload.
    androidx.compose.animation.AnimatedVisibility(visible, modifier, enter, exit, label, content)
}

/**
 * Standard [AnimatedVisibility] with [AnimationDefaults.defaultEnterVerticalAnimatedVisibility] and [AnimationDefaults.defaultExitVerticalAnimatedVisibility]
 */
@Composable
fun WFAnimatedVisibility(
    visibleState: MutableTransitionState<Boolean>,
    modifier: Modifier = Modifier,
    enter: EnterTransition = AnimationDefaults.defaultEnterVerticalAnimatedVisibility(),
    exit: ExitTransition = AnimationDefaults.defaultExitVerticalAnimatedVisibility(),
    label: String = "AnimatedVisibility",
    content: @Composable() AnimatedVisibilityScope.() -> Unit
) {
    // Visibility changes when the caller sets targetState on the state object, and its
    // currentState and isIdle show when an enter or exit has finished.
    androidx.compose.animation.AnimatedVisibility(visibleState, modifier, enter, exit, label, content)
}
