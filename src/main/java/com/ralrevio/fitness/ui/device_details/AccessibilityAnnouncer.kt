/*
 * Exposes a view as a plain string callback, so callers can pass it anywhere a `(String) -> Unit`
 * fits and have each message announced through that view's accessibility services.
 */
package com.ralrevio.fitness.ui.device_details

import android.view.View

internal class AccessibilityAnnouncer(private val localView: View) : (String) -> Unit {
    override fun invoke(accString: String) {
        localView.announceForAccessibility(accString);
    }
}
