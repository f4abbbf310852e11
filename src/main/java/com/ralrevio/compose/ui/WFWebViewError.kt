/*
 * Pairs a received WebResourceError with its request, which may be null.
 */
package com.ralrevio.compose.ui

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

data class WFWebViewError(
    val request: WebResourceRequest?,
    val error: WebResourceError,
)
