/*
 * Renders an IconButton tagged "back" for tests. Its click runs WFTopAppBarNavigationClick, which
 * calls the caller's callback or else finishes the Activity, and its content is the caller's icon
 * lambda drawn with the given tint.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

@Composable
internal fun WFTopAppBarBackButtonContent(
    onNavigationIconClicked: (() -> Unit)?,
    context: Context,
    navigationIcon: @Composable (Color) -> Unit,
    navigationIconTint: Color
) {
    IconButton(
        onClick = WFTopAppBarNavigationClick(onNavigationIconClicked, context),
        modifier = Modifier.testTag("back")
    ) {
        WFTopAppBarNavigationIconContent(
            navigationIcon, navigationIconTint
        )
    }
}
