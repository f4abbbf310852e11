/*
 * Renders a card whose header row, a title plus an arrow icon, toggles a locally remembered
 * expanded flag when tapped. That single flag drives two things: the arrow's rotation through a
 * transition, and the animated showing or hiding of the expanded section below the header. The
 * expanded section also gets a callback that collapses the card from inside, so the header and the
 * content both write the same state.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme

/**
 * Duration in milliseconds, passed to every tween here so the arrow rotation and the vertical
 * expand, shrink and fade all run for the same time.
 */
const val EXPANSION_TRANSITION_DURATION = 400

/**
 * A card that can be expanded and collapsed. Once expanded, it shows expanded composable.
 */
@Composable
fun WFExpandableCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.surface,
    border: BorderStroke? = null,
    elevation: Dp = 0.dp,
    shape: Shape = RoundedCornerShape(0.dp),
    defaultIsExpanded: Boolean = false,
    titleContent: @Composable (Modifier) -> Unit,
    expandedContent: @Composable (onClose: () -> Unit) -> Unit
) {
    // Remembered without a key, so defaultIsExpanded is read only on first composition; later
    // changes to that argument do not reset the card.
    var isExpanded by remember {
        mutableStateOf(defaultIsExpanded)
    }

    // Transition driving the arrow rotation
    val transition = updateTransition(
        transitionState = remember {
            // The transition state is remembered once, so it keeps its values across
            // recompositions instead of being rebuilt.
            MutableTransitionState(isExpanded).apply {
                targetState = !isExpanded
            }
        },
        label = ""
    )
    // Target angle comes from isExpanded: 0 degrees when collapsed and 180 when expanded, which
    // flips the ExpandMore arrow to point up, tweened over 400 ms.
    val arrowRotationDegree by transition.animateFloat({ tween(durationMillis = EXPANSION_TRANSITION_DURATION) }, label = "") {
        if (isExpanded) 180f else 0f
    }

    // Main card container
    WFCard(modifier, backgroundColor, border, elevation, shape) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Square corners and zero content padding on the button; the padding is applied on the
            // Row inside, so the padded header area is part of the button's content.
            WFButton(
                shape = RoundedCornerShape(0.dp),
                style = WFButtonStyle.FLAT,
                contentPadding = PaddingValues(),
                onClick = {
                    isExpanded = !isExpanded
                }
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    )
                ) {
                    // The caller must apply this weight(1f) modifier to its title so the title
                    // fills the remaining width and the arrow sits at the end of the row.
                    titleContent(Modifier.weight(1f))
                    Icon(
                        Icons.Default.ExpandMore,
                        null,
                        Modifier
                            .size(WahooTheme.dimens.iconSize)
                            .rotate(arrowRotationDegree),
                        WahooTheme.colors.textPrimary
                    )
                }
            }

            // Expanded content section
            // Enter and exit use the same duration as the expand arrow
            val enterTransition = remember {
                // Expands downward from the top edge while fading in from alpha 0.3 to full;
                // remembered once because it depends only on the constant duration.
                expandVertically(animationSpec = tween(EXPANSION_TRANSITION_DURATION), expandFrom = Alignment.Top) +
                fadeIn(animationSpec = tween(EXPANSION_TRANSITION_DURATION), initialAlpha = 0.3f)
            }
            // Mirrors the enter animation: shrinks toward the top edge and fades out over the same
            // duration.
            val exitTransition = remember {
                shrinkVertically(animationSpec = tween(EXPANSION_TRANSITION_DURATION), shrinkTowards = Alignment.Top) +
                fadeOut(animationSpec = tween(EXPANSION_TRANSITION_DURATION))
            }
            // Shown only while isExpanded is true; toggling the flag runs the enter or exit
            // animation above.
            WFAnimatedVisibility(isExpanded, enter = enterTransition, exit = exitTransition) {
                // The onClose lambda only sets isExpanded to false, so calling it collapses the
                // card like tapping an open header, and does nothing if the card is already
                // collapsed.
                expandedContent {
                    isExpanded = false
                }
            }
        }
    }
}
