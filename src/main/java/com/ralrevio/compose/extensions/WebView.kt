/*
 * Clears a WebView by loading an empty HTML document as its content.
 */
package com.ralrevio.compose.extensions

import android.webkit.WebView

fun WebView.loadBlankPage() {
        this.loadData("<html></html>", "text/html", null)
}
