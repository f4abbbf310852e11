package com.ralrevio.compose.util

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment

/**
 * Default animations shared by compose code.
 */
object AnimationDefaults {

    const val DEFAULT_ANIMATED_CONTENT_FADE_IN_DUR = 220

    /**
     * The delay equals the fade-out duration, so fade-in starts as fade-out ends. With the
     * defaults, the old content fades out over 0–90 ms and the new content fades in over 90–310
     * ms.
     */
    const val DEFAULT_ANIMATED_CONTENT_FADE_IN_DELAY = 90

    const val DEFAULT_ANIMATED_CONTENT_FADE_OUT_DUR = 90

    /**
     * Fades the old content out and the new content in after a short delay.
     * @param durationMillis used for fading in
     * @param delayMillis used for fading in
     * @param fadeOutDurationMillis duration of fade out when switching content
     */
     fun defaultAnimatedContentTransform(
        durationMillis: Int = DEFAULT_ANIMATED_CONTENT_FADE_IN_DUR,
        delayMillis: Int = DEFAULT_ANIMATED_CONTENT_FADE_IN_DELAY,
        fadeOutDurationMillis: Int = DEFAULT_ANIMATED_CONTENT_FADE_OUT_DUR,
    ): ContentTransform {
        // The fade-out takes no delay, so both start together. If delayMillis is shorter than
        // fadeOutDurationMillis, the two contents overlap while fading.
        return (fadeIn(animationSpec = tween(durationMillis = durationMillis, delayMillis = delayMillis)) togetherWith fadeOut(
            animationSpec = tween(durationMillis = fadeOutDurationMillis)
        ))
    }

    /**
     * Fades in while expanding vertically.
     * @param expandFrom where the drawer will expand from
     * @param clip a clip will hide any content drawn outside
     */
     fun defaultEnterVerticalAnimatedVisibility(expandFrom: Alignment.Vertical = Alignment.Top, clip: Boolean = false): EnterTransition {
        // Fade and expansion run at once. Expanding from Top makes the content grow downward.
        return fadeIn() + expandVertically(expandFrom = expandFrom, clip = clip)
    }

    /**
     * Fades in while expanding horizontally.
     * @param expandFrom where the drawer will expand from
     * @param clip a clip will hide any content drawn outside
     */
     fun defaultEnterHorizontalAnimatedVisibility(expandFrom: Alignment.Horizontal = Alignment.End, clip: Boolean = false): EnterTransition {
        // Fade and expansion run at once. The default End alignment grows the content from its end
        // edge.
        return fadeIn() + expandHorizontally(expandFrom = expandFrom, clip = clip)
    }

    /**
     * Shrinks vertically while fading out.
     * @param clip a clip will hide any content drawn outside
     */
     fun defaultExitVerticalAnimatedVisibility(clip: Boolean = false): ExitTransition {
        // Shrink and fade run at once, mirroring the vertical enter transition.
        return shrinkVertically(clip = clip) + fadeOut()
    }

    /**
     * Shrinks horizontally while fading out.
     * @param clip a clip will hide any content drawn outside
     */
     fun defaultExitHorizontalAnimatedVisibility(clip: Boolean = false): ExitTransition {
        return shrinkHorizontally(clip = clip) + fadeOut()
    }
}
