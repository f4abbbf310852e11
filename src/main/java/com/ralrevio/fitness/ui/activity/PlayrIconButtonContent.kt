/*
 * Draws the caller's icon content as a round icon button pinned to the bottom-end corner of an
 * enclosing Box, and a click runs an EnterPictureInPictureAction built from the given activity.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme

// Round icon button placed at the bottom end of the Playr box
@Composable
internal fun PlayrIconButtonContent(
    boxScope: BoxScope,
    activity: WFPlayrActivity,
    content: @Composable () -> Unit
) {
    // A new action object is created on each recomposition and passed as the click handler.
    IconButton(
        onClick = EnterPictureInPictureAction(activity),
        modifier = with(boxScope) {
            // Align comes from the BoxScope, so this only works inside a Box. Padding comes before
            // background, so the circular backdrop sits inset from the box edges instead of
            // reaching them.
            Modifier
                .align(alignment = Alignment.BottomEnd)
                .padding(
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                )
                .background(
                    color = WahooTheme.colors.backdropFill,
                    shape = CircleShape
                )
                .circleLayout()
        },
        content = content
    )
}
