/*
 * Draws an outlined info icon button sized to the theme's icon size. Tapping it calls
 * ChainringInfoOpen, which sets the shared isShowingChainringInfo flag to true for any composable
 * that reads it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme

@Composable
internal fun ChainringInfoButton(
    isShowingChainringInfo: MutableState<Boolean>
) {
    val infoModifier = Modifier.size(WahooTheme.dimens.iconSize)
    // Without a key, remember keeps one click lambda across recompositions. That lambda holds the
    // first state object passed in, so a different object passed later is not used.
    val onOpen = remember {
        {
            ChainringInfoOpen(
                isShowingChainringInfo
            )
        }
    }
    IconButton (
        onClick = (onOpen),
        modifier = infoModifier,
        content = { Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null
        )}
    )
}
