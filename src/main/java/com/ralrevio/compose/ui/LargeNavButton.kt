/*
 * Composes the back icon button for the large bar, with LargeNavClick as its click handler and
 * LargeNavIconContent as its content.
 */
package com.ralrevio.compose.ui

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

internal class LargeNavButton(private val onNavigationIconClicked: (() -> Unit)?,
                             private val context: Context,
                             private val navigationIcon: @Composable (Color) -> Unit,
                             private val navigationIconTint: Color) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // The "back" test tag is how UI tests can find this button, so changing the string changes
        // any lookup that uses that tag.
        IconButton(
            onClick = LargeNavClick(
                onNavigationIconClicked = onNavigationIconClicked,
                context = context
            ),
            modifier = Modifier.testTag("back"),
            content = { LargeNavIconContent(navigationIcon = navigationIcon, navigationIconTint = navigationIconTint)() },
        )
    }
}
