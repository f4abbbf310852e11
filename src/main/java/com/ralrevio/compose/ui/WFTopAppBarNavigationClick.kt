/*
 * Builds the back click: it runs the callback, or if that is null, finishes the Context when it is
 * an Activity.
 */
package com.ralrevio.compose.ui

import android.app.Activity
import android.content.Context

internal fun WFTopAppBarNavigationClick(onNavigationIconClicked: (() -> Unit)?, context: Context): () -> Unit {
    return {
        onNavigationIconClicked?.invoke() ?: (context as? Activity)?.finish()
    }
}
