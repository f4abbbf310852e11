/*
 * Holds Compose-observable state for one WebView and builds that WebView. createWebView picks a
 * nested-scroll or plain WebView, applies default settings, attaches the clients and an optional
 * JavaScript interface, and mirrors scroll offsets into scrollY. It then calls onCreated, restores
 * any saved viewState, and finally publishes the view through webView. Most fields have internal
 * setters, so only this module can change them, while composables that read them recompose on
 * change.
 */
package com.ralrevio.compose.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.applyDefaults
import com.ralrevio.compose.ui.legacy.WFNestedScrollWebView
import com.ralrevio.compose.util.WFWebViewMessageHandler

/**
 * Represents the mutable state of a [WebView].
 *
 * @param webContent the content to display in the WebView
 */
class WFWebViewState(
    webContent: WFWebContent
) {
    var content: WFWebContent by mutableStateOf(webContent)
    var webView by mutableStateOf<WebView?>(null)

    // Saved WebView internal state, restored when the WebView is recreated
    var viewState: Bundle? = null
        internal set
    var lastLoadedUrl: String? by mutableStateOf(null)
        internal set

    var loadingState: WFWebViewLoadingState
            by mutableStateOf(WFWebViewLoadingState.Initializing)
        internal set
    /**
     * True for Initializing and for every other state except Finished.
     */
    fun isLoading(): Boolean = loadingState !is WFWebViewLoadingState.Finished

    var pageTitle: String? by mutableStateOf(null)
        internal set

    var pageIcon: Bitmap? by mutableStateOf(null)
        internal set
    // errors state
    val errorsForCurrentRequest = mutableStateListOf<WFWebViewError>()

    // Scroll position, updated from the WebView's scroll listener
    var scrollY: Float
        get() = _scrollY.floatValue
        set(value) {
            _scrollY.floatValue = value
        }

    /**
     * Backed by snapshot float state, so scroll updates trigger recomposition in readers; it
     * starts at 0.
     */
    private var _scrollY = mutableFloatStateOf(0F)

    internal fun createWebView(
        context: Context,
        layoutParams: FrameLayout.LayoutParams,
        onCreated: (WebView) -> Unit,
        client: WFWebViewClient,
        chromeClient: WFWebChromeClient,
        onScrollChanged: ((View, Int, Int, Int, Int) -> Unit)?,
        messageHandler: WFWebViewMessageHandler?,
        isNestedScrollEnabled: Boolean,
        debugTag: String
    ): WebView = if (isNestedScrollEnabled) {
        WFNestedScrollWebView(context)
    } else {
        WebView(context)
    }.apply {
        this.layoutParams = layoutParams
        settings.applyDefaults(context)

        // Capture all WebView callbacks and return to app
        this.webViewClient = client
        this.webChromeClient = chromeClient

        // Register javascript interfaces
        if (messageHandler != null) {
            this.addJavascriptInterface(messageHandler, messageHandler.interfaceName())
        }

        // Stores the vertical pixel offset as a Float, then forwards the unchanged values to the
        // optional callback.
        this.setOnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            this@WFWebViewState.scrollY = scrollY.toFloat()

            onScrollChanged?.invoke(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        // onCreated sees the configured view before any saved state is restored into it.
        onCreated(this)
        viewState?.let { restoreState(it) }

        if (debugTag.isNotEmpty()) {
            Log.d("WFWebView", debugTag, "onWebViewCreated")
        }

        // Reassigning the clients after onCreated overwrites any client that the callback may have
        // set.
        this.webChromeClient = chromeClient
        this.webViewClient = client
    }.also {
        // Assigned after apply, so observers of webView only see a fully configured view.
        webView = it
    }
}
