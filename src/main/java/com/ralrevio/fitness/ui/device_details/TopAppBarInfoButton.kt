/*
 * Top-bar info icon button; remember with no keys keeps the TopAppBarInfoAction from the first
 * composition, so the same click handler instance is reused on recomposition. The icon has no
 * content description.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun TopAppBarInfoButton(isShowingInfoModal: MutableState<Boolean>) = IconButton(
            onClick = remember { TopAppBarInfoAction(isShowingInfoModal) },
            content = { Icon(Icons.Outlined.Info, contentDescription = null) }
        )
