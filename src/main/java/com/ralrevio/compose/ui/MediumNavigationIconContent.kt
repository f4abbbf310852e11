/*
 * Draws the navigation icon used by MediumNavigationRippleContent as a Material 3 IconButton. The
 * click handler gets the optional callback and the context, and the caller's icon lambda is paired
 * with its tint.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

internal class MediumNavigationIconContent(
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
    private val navigationIcon: @Composable (tint: Color) -> Unit,
    private val navigationIconTint: Color,
) {

    @Composable
    operator fun invoke() {
        // The handler is rebuilt on every recomposition and passed straight to onClick, so it must
        // itself be callable with no arguments.
        val navigationClick = MediumNavClick(
            onNavigationIconClicked = onNavigationIconClicked,
            context = context
        )
        val modifier = Modifier.testTag("back")
        val navigationIconContent = MediumNavIconContent(
            navigationIcon = navigationIcon,
            navigationIconTint = navigationIconTint
        )

        // Passing a null interactionSource lets IconButton create its own source for press and
        // ripple state.
        IconButton(
            onClick = navigationClick,
            modifier = modifier,
            colors = IconButtonDefaults.iconButtonColors(),
            interactionSource = null,
            content = { navigationIconContent() }
        )
    }
}
