/*
 * Shows a help icon button that opens a help article when clicked.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.runtime.Composable

@Composable
internal fun HelpIconButton(
    context: Context
) {
    // A new OpenHelpArticleAction is built on each recomposition and keeps the given context for
    // the click.
    IconButton(
        onClick = OpenHelpArticleAction(context)
    ) {
        Icon(Icons.Filled.HelpOutline, contentDescription = null)
    }
}
