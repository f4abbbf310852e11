/*
 * Builds the crossfade for swipe background content, which is keyed by a pending direction and a
 * Boolean flag. Both fades last backgroundAnimationTween milliseconds.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.material.DismissDirection

internal class SwipeContentTransform(
    private val backgroundAnimationTween: Int,
) : (AnimatedContentTransitionScope<Pair<DismissDirection?, Boolean>>) -> ContentTransform {
    /**
     * When the target's flag is true, the incoming content starts at full alpha and the outgoing
     * content only fades to 0.7, so the switch looks nearly instant. When it is false, both fade
     * fully from and to 0.
     */
    override fun invoke(
        contentTransitionScope: AnimatedContentTransitionScope<
            Pair<DismissDirection?, Boolean>>,
    ): ContentTransform =
        fadeIn(
            animationSpec = tween(backgroundAnimationTween),
            initialAlpha = if (contentTransitionScope.targetState.second) 1f else 0f,
        ) togetherWith
            fadeOut(
                animationSpec = tween(backgroundAnimationTween),
                targetAlpha = if (contentTransitionScope.targetState.second) .7f else 0f,
            )
}
