/*
 * Composable top-bar button that opens the info modal by setting the shared state flag to true;
 * the matching close actions set that same flag back to false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Top bar action that opens the info modal.
 */
@Composable
internal fun InfoIconButton(isShowingInfoModal: MutableState<Boolean>) {
    // remember keeps one lambda instance across recompositions, so IconButton gets a stable
    // onClick.
    val onClick = remember { { isShowingInfoModal.value = true } }
    val content: @Composable () -> Unit = { Icon(Icons.Outlined.Info, contentDescription = null) }

    IconButton(onClick, content = content)
}
