package com.ralrevio.compose.util

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

/**
 * Utility for standard [AnimatedContent] transition between pages. WF standardises on horizontal slides in
 * and out for page transitions.
 *
 * @param nextState new [AnimatedContent] targetState
 * @param prevState current [AnimatedContent] targetState
 * @param pageTransitionType type of content transition to perform
 * @param animationDurationMs content transition animation duration
 *
 */
fun <T> AnimatedContentTransitionScope<T>.wfPageTransition(
    nextState: Int,
    prevState: Int,
    pageTransitionType: PageTransitionType = PageTransitionType.SLIDE_ENTER_SLIDE_EXIT,
    animationDurationMs: Int = 400
): ContentTransform {
    // Equal states count as a pop, so they slide right.
    val isPushingContent = when {
        nextState > prevState -> true
        else -> false
    }

    // The next state doubles as the z index. For example, going from 3 to 1 gives 1F, so a higher
    // page is drawn above a lower one.
    return wfPageTransition(isPushingContent, nextState.toFloat(), pageTransitionType, animationDurationMs)
}

/**
 * Utility for standard [AnimatedContent] transition between pages. WF standardises on horizontal slides in
 * and out for page transitions.
 *
 * @param isPushingContent push the target content into the container (and pop the current content out) or pop the
 * target from the container.
 * @param contentZIndex base z index to work from for the animation, target content is default 0F.
 * @param pageTransitionType type of content transition to perform
 * @param animationDurationMs content transition animation duration
 *
 */
fun <T> AnimatedContentTransitionScope<T>.wfPageTransition(
    isPushingContent: Boolean,
    contentZIndex: Float,
    pageTransitionType: PageTransitionType = PageTransitionType.SLIDE_ENTER_SLIDE_EXIT,
    animationDurationMs: Int = 400
): ContentTransform {
    // A push moves content leftwards and a pop moves it rightwards. Any type other than
    // SLIDE_ENTER_FADE_EXIT slides both contents.
    val transform = if (isPushingContent) {
        when (pageTransitionType) {
            PageTransitionType.SLIDE_ENTER_FADE_EXIT -> {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left, tween(animationDurationMs)
                ) togetherWith fadeOut(tween(animationDurationMs))
            }

            else -> {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left, tween(animationDurationMs)
                ) togetherWith slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left, tween(animationDurationMs)
                )
            }
        }
    } else {
        when (pageTransitionType) {
            PageTransitionType.SLIDE_ENTER_FADE_EXIT -> {
                // This mirrors the push case. The revealed content fades in while the current one
                // slides out to the right.
                fadeIn(tween(animationDurationMs)) togetherWith slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right, tween(animationDurationMs)
                )
            }

            else -> {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right, tween(animationDurationMs)
                ) togetherWith slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right, tween(animationDurationMs)
                )
            }
        }
    }
    // Set on the combined transform so the target content's draw order follows contentZIndex.
    transform.targetContentZIndex = contentZIndex
    return transform
}
