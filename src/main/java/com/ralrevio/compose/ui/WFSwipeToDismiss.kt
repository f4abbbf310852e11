/*
 * Wraps Material SwipeToDismiss in a BoxWithConstraints so that the swipe thresholds can be
 * measured against the available width in pixels. A coroutine watching the drag offset writes a
 * shared dismissDirectionState, which is then read by the state-change confirmer, the haptic
 * effect and the background content. The per-edge configs feed the confirmer, the allowed
 * directions, the threshold selector and the background, each remembered against both configs so
 * it is rebuilt when either changes. An optional tutorial drives the drag offset with an endless
 * animation while showTutorialState is true, and that state is handed to the touch listener.
 */
package com.ralrevio.compose.ui

import android.view.MotionEvent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Used for both edges when the caller passes no config; the arguments are positional, so their
 * order must match the config's constructor.
 */
val DefaultSwipeToDismissActionConfig = WFSwipeToDismissActionConfig(
  0.4f,
  Icons.Default.Menu,
  Color.Transparent,
  null,
  Color.Transparent,
  false,
  true,
  true,
  true,
  {},
)

/**
 * Swipe-to-dismiss container whose content can be swiped towards either edge.
 *
 * @param startActionsConfig configures the actions for swiping from the start edge
 * @param endActionsConfig configures the actions for swiping from the end edge
 * @param showTutorial shows a looping animation for the [content] to let the user know it can be swiped.
 * @param content receives the [DismissState] of the swipe.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun WFSwipeToDismiss(
  modifier: Modifier = Modifier,
  startActionsConfig: WFSwipeToDismissActionConfig = DefaultSwipeToDismissActionConfig,
  endActionsConfig: WFSwipeToDismissActionConfig = DefaultSwipeToDismissActionConfig,
  backgroundAnimationTween: Int = 250,
  backgroundCornerRadius: Dp = 0.dp,
  showTutorial: Boolean = false,
  content: @Composable (DismissState) -> Unit,
) {
  BoxWithConstraints(
    modifier = modifier,
  ) {
    // Offsets and thresholds are compared in pixels, so with a threshold of 0.4 and a width of
    // 1000px the direction changes at plus or minus 400px.
    val maxWidthPx = constraints.maxWidth.toFloat()
    // Null means neither threshold is crossed; it is remembered so that the confirmer, the haptics
    // and the background all read one value.
    val dismissDirectionState = remember { mutableStateOf<DismissDirection?>(null) }
    val confirmStateChange = remember(startActionsConfig, endActionsConfig) {
      WFSwipeToDismissValueChange(startActionsConfig, endActionsConfig, dismissDirectionState)
    }
    val dismissState = rememberDismissState(confirmStateChange = confirmStateChange)

    // Seeded only once from showTutorial, because remember has no key, so later changes to the
    // parameter are ignored.
    val showTutorialState = remember { mutableStateOf(showTutorial) }
    if (showTutorialState.value) {
      val infiniteTransition = rememberInfiniteTransition(label = "")
      // Swings between 0 and half the start threshold distance, for example 0.4 × 1000px / 2 =
      // 200px, with a 500ms tween after a 1000ms delay, reversing on each cycle.
      val animateOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = (startActionsConfig.threshold * maxWidthPx) / 2f,
        animationSpec = infiniteRepeatable(
          animation = tween(500, 1000, FastOutSlowInEasing),
          repeatMode = RepeatMode.Reverse,
        ),
        label = "",
      )
      // Drags by the gap to the animated value, so the offset lands on animateOffset instead of
      // adding up; keying on the value relaunches the effect each frame.
      LaunchedEffect(animateOffset) { dismissState.performDrag(animateOffset - dismissState.offset.value) }
    }

    // Tracks which direction the content has been dragged past its threshold
    LaunchedEffect(startActionsConfig, endActionsConfig, maxWidthPx) {
      // Restarted when either config or the width changes, so every emitted offset is compared
      // against the current thresholds.
      snapshotFlow { dismissState.offset.value }.collect { offset ->
        dismissDirectionState.value = when {
          offset >= startActionsConfig.threshold * maxWidthPx -> DismissDirection.StartToEnd
          // The end threshold is checked as a negative offset; any offset between the two bounds
          // resets the direction to null.
          offset <= -endActionsConfig.threshold * maxWidthPx -> DismissDirection.EndToStart
          else -> null
        }
      }
    }

    val haptic = LocalHapticFeedback.current
    // Keyed on the direction value, so the haptic call runs on every change, including the change
    // back to null.
    LaunchedEffect(dismissDirectionState.value) {
      haptic.hapticOnDismissDirection(dismissDirectionState)
    }

    val dismissDirections = remember(startActionsConfig, endActionsConfig) {
      derivedStateOf { WFSwipeToDismissDirections(startActionsConfig, endActionsConfig)() }
    }

    // Remembered without keys, so the listener keeps the first showTutorialState, which is itself
    // remembered and therefore stable.
    val onTouchEvent: (MotionEvent) -> Boolean = remember { TutorialDismissListener(showTutorialState) }

    val dismissThresholds = remember(startActionsConfig, endActionsConfig) {
      DismissThresholdSelector(startActionsConfig, endActionsConfig)
    }

    // Touches anywhere on the swipe area go to the tutorial listener through the interop filter.
    SwipeToDismiss(
      modifier = Modifier.pointerInteropFilter(onTouchEvent = onTouchEvent),
      state = dismissState,
      directions = dismissDirections.value,
      dismissThresholds = dismissThresholds,
      background = {
        WFSwipeToDismissRowContent(
          dismissState,
          backgroundAnimationTween,
          dismissDirectionState,
          startActionsConfig,
          endActionsConfig,
          backgroundCornerRadius,
        )(this)
      },
      dismissContent = {
        content(dismissState)
      },
    )
  }
}
