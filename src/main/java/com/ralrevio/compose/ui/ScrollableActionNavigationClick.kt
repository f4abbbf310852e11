/*
 * Serves as the tap handler for a navigation icon: it runs the supplied callback, or, when none is
 * given, finishes the context if it is an Activity.
 */
package com.ralrevio.compose.ui

import android.app.Activity
import android.content.Context

internal class ScrollableActionNavigationClick(
    private val onNavigationIconClicked: (() -> Unit)?,
    private val context: Context,
) : Function0<Unit> {

    override fun invoke() {
        val onNavigationIconClicked = onNavigationIconClicked
        if (onNavigationIconClicked != null) {
            onNavigationIconClicked.invoke()
        } else {
            // Without a click handler, close the hosting activity.
            val activity = context.takeIf { it is Activity }

            // takeIf yields null for a context that is not an Activity, such as the application
            // context, and then the tap does nothing.
            if (activity != null) {
                (activity as Activity).finish()
            }
        }
    }
}
