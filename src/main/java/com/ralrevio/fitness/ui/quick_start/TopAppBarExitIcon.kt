/*
 * Draws a cancel icon button that calls the supplied onExit callback on each press. The icon's
 * accessibility description comes from a localized string resource.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrevio.fitness.R

@Composable
internal fun TopAppBarExitIcon(
    onExit: () -> Unit
) {
    IconButton(
        onClick = { onExit() }
    ) {
        // Screen readers announce the contentDescription, since the icon has no visible text.
        Icon(
            Icons.Filled.Cancel,
            contentDescription = stringResource(R.string.Localized_Quickstart_Mishandled_CTA)
        )
    }
}
