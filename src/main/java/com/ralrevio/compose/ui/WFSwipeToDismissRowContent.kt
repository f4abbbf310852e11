/*
 * Draws the panel revealed behind a swipe-to-dismiss row: a colored background with an icon and
 * optional text, chosen by the current dismiss direction. An AnimatedContent is keyed on that
 * direction and on whether willDismissDirection holds a value, so the panel is rebuilt whenever
 * either changes. Each rebuilt panel creates fresh Animatables and starts animateSwipeReveal to
 * drive a circular clip and the icon scale. Colors come from the start or end action config, and
 * swapColorsOnThreshold swaps background and icon colors while willDismissDirection is non-null.
 * The class implements a composable function taking a RowScope, so an instance can be used as that
 * kind of lambda.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp

@OptIn(ExperimentalMaterialApi::class)
internal class WFSwipeToDismissRowContent(
    private val state: DismissState,
    private val backgroundAnimationTween: Int,
    private val willDismissDirection: MutableState<DismissDirection?>,
    private val startActionsConfig: WFSwipeToDismissActionConfig,
    private val endActionsConfig: WFSwipeToDismissActionConfig,
    private val backgroundCornerRadius: Dp,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The key is a pair of direction and flag. For example, a rightward swipe gives
        // (StartToEnd, false); once willDismissDirection is set it becomes (StartToEnd, true), and
        // that change swaps in new content and restarts the animations.
        AnimatedContent(
            targetState =
            state.dismissDirection to (willDismissDirection.value != null),
            transitionSpec =
            remember(backgroundAnimationTween) {
                // Keyed on the tween value, so the transform is rebuilt only when that value
                // changes, not on every recomposition.
                SwipeContentTransform(backgroundAnimationTween)
            },
            label = "",
        ) { (direction, undoActivated) ->

            val backgroundAnimated = when (direction) {
                // A missing direction means nothing is revealed, so no color animation is
                // requested.
                DismissDirection.StartToEnd -> startActionsConfig.showColorAnimation
                DismissDirection.EndToStart -> endActionsConfig.showColorAnimation
                null -> false
            }

            val scaleAnimated = when (direction) {
                DismissDirection.StartToEnd -> startActionsConfig.showScaleAnimation
                DismissDirection.EndToStart -> endActionsConfig.showScaleAnimation
                null -> false
            }

            // These are remembered inside the content lambda, so each new target state gets its
            // own Animatables. Their start values depend on the flag: 0 and 0.8 when
            // willDismissDirection is set, 1 and 1 otherwise.
            val circleFraction = remember { Animatable(if (undoActivated) 0f else 1f) }
            val iconScale = remember { Animatable(if (undoActivated) 0.8f else 1f) }

            // The Unit key runs this once per content instance. Ordinary recompositions do not
            // restart it, but a new target state does.
            LaunchedEffect(Unit) {
                animateSwipeReveal(
                    undoActivated,
                    backgroundAnimated,
                    circleFraction,
                    scaleAnimated,
                    iconScale,
                )
            }

            // circleFraction.value and iconScale.value are read during composition, so every
            // animation frame recomposes this box. The circle clip is applied before the
            // rounded-corner clip, and the boolean tells CirclePath whether the swipe is
            // StartToEnd.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(
                        CirclePath(circleFraction.value, direction == DismissDirection.StartToEnd),
                    )
                    .clip(RoundedCornerShape(backgroundCornerRadius))
                    .background(
                        color = when (direction) {
                            DismissDirection.StartToEnd -> {
                                // With the swap flag on and willDismissDirection set, the
                                // background takes the icon tint, and the icon below takes the
                                // background color. The two colors trade places.
                                if (startActionsConfig.swapColorsOnThreshold && undoActivated) {
                                    startActionsConfig.iconTint
                                } else {
                                    startActionsConfig.background
                                }
                            }

                            // Mirrors the StartToEnd branch, using the end config.
                            DismissDirection.EndToStart -> {
                                if (endActionsConfig.swapColorsOnThreshold && undoActivated) {
                                    endActionsConfig.iconTint
                                } else {
                                    endActionsConfig.background
                                }
                            }

                            // With no direction, nothing is painted, so the row's own content
                            // shows alone.
                            null -> Color.Transparent
                        },
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The icon sits in a square as tall as the row, placed on the side the swipe
                // uncovers. StartToEnd puts it at CenterStart; any other value, null included,
                // puts it at CenterEnd. The scale and the offset from SwipeIconOffset follow
                // iconScale as it animates.
                Box(
                    modifier = Modifier
                        .align(
                            if (direction == DismissDirection.StartToEnd) {
                                Alignment.CenterStart
                            } else {
                                Alignment.CenterEnd
                            },
                        )
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .scale(iconScale.value)
                        .offset(SwipeIconOffset(scaleAnimated, iconScale)),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        when (direction) {
                            DismissDirection.StartToEnd -> {
                                // Same swap rule as the background. The tint is the config's
                                // background color only while swapping applies.
                                Image(
                                    painter = rememberVectorPainter(
                                        startActionsConfig.icon,
                                    ),
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(
                                        if (startActionsConfig.swapColorsOnThreshold && undoActivated) {
                                            startActionsConfig.background
                                        } else {
                                            startActionsConfig.iconTint
                                        },
                                    ),
                                )

                                // The label is drawn only when iconText is non-null, in the same
                                // color as the icon so both invert together.
                                startActionsConfig.iconText?.let { iconText ->
                                    WFText(
                                        text = iconText,
                                        color = if (startActionsConfig.swapColorsOnThreshold && undoActivated) {
                                            startActionsConfig.background
                                        } else {
                                            startActionsConfig.iconTint
                                        },
                                    )
                                }
                            }

                            // Mirrors the StartToEnd branch with the end config's icon, text and
                            // colors.
                            DismissDirection.EndToStart -> {
                                Image(
                                    painter = rememberVectorPainter(
                                        endActionsConfig.icon,
                                    ),
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(
                                        if (endActionsConfig.swapColorsOnThreshold && undoActivated) {
                                            endActionsConfig.background
                                        } else {
                                            endActionsConfig.iconTint
                                        },
                                    ),
                                )

                                endActionsConfig.iconText?.let { iconText ->
                                    WFText(
                                        text = iconText,
                                        color = if (endActionsConfig.swapColorsOnThreshold && undoActivated) {
                                            endActionsConfig.background
                                        } else {
                                            endActionsConfig.iconTint
                                        },
                                    )
                                }
                            }

                            null -> { // Unhandled - do nothing
                            }
                        }
                    }
                }
            }
        }
    }
}
