/*
 * Renders an IconButton sized to the theme's icon dimension, drawing the supplied icon. A click
 * runs BrakingInfoShowAction, which sets the shared MutableState flag to true.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme

/**
 * Icon button that opens the braking info modal.
 */
internal class BrakingContentIconButton(
    private val isShowingBrakingInfoModal: MutableState<Boolean>,
    private val icon: @Composable () -> Unit
) {
    @Composable
    fun Content() {
        val modifier = Modifier.size(WahooTheme.dimens.iconSize)
        // Remembered without keys, so the same click object survives recomposition but keeps the
        // first state instance it was built with, even if a different one is passed later.
        val onClick = remember { BrakingInfoShowAction(isShowingBrakingInfoModal) }
        IconButton(
            onClick = onClick,
            modifier = modifier,
            content = icon
        )
    }
}
