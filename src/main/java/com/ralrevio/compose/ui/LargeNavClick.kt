/*
 * Runs on a back tap: calls the callback if one is given, else finishes the hosting Activity; with
 * no callback and a non-Activity context, the tap is ignored.
 */
package com.ralrevio.compose.ui

import android.app.Activity
import android.content.Context

internal class LargeNavClick(
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        if (onNavigationIconClicked != null) {
            onNavigationIconClicked()
        } else if (context is Activity) {
            context.finish()
        }
    }
}
