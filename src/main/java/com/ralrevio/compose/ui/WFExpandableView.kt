package com.ralrevio.compose.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Duration in milliseconds shared by all four default transitions, so expanding and collapsing
 * take equal time. It is public so callers passing their own transitions can match it.
 */
const val WFEXPANDABLEVIEW_TRANSITION_DURATION = 450

/**
 * A composable that has the concept of being collapsed or expanded.
 *
 * @param modifier modifier for column container
 * @param content composable to display when the parent is collapsed
 * @param expandedContent composable to display when the parent is expanded
 * @param expanded if expanded, visible, or not
 * @param enter EnterTransition animation
 * @param exit ExitTransition animation
 */
@Composable
fun WFExpandableView(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
    expandedContent: @Composable () -> Unit,
    expanded: Boolean = false,
    enter: EnterTransition = expandVertically(
        expandFrom = Alignment.Top,
        animationSpec = tween(durationMillis = WFEXPANDABLEVIEW_TRANSITION_DURATION)
    ) + fadeIn(
        initialAlpha = 0.3f,
        animationSpec = tween(durationMillis = WFEXPANDABLEVIEW_TRANSITION_DURATION)
    ),
    exit: ExitTransition = shrinkVertically(
        shrinkTowards = Alignment.Top,
        animationSpec = tween(durationMillis = WFEXPANDABLEVIEW_TRANSITION_DURATION)
    ) + fadeOut(
        animationSpec = tween(durationMillis = WFEXPANDABLEVIEW_TRANSITION_DURATION)
    ),
) {
    // Top arrangement matches the Top anchor of the default transitions, so the extra section
    // grows and shrinks downward beneath content.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Composed in both states, so only the section below it appears or disappears.
        content()
        WFAnimatedVisibility(
            visible = expanded,
            enter = enter,
            exit = exit,
            content = { expandedContent() }
        )
    }
}
