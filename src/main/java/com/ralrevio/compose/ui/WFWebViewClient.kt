package com.ralrevio.compose.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralrevio.common.log.Log

/**
 * Basic WebViewClient, which renders the compose library WebView. Override the
 * methods you are interested in for custom logic
 */
public open class WFWebViewClient : WebViewClient() {

    /**
     * debugTag, navigator and state must all be set before the WebView calls back, or reading them
     * throws. An empty debugTag turns logging off.
     */
    open lateinit var debugTag: String
        internal set

    open lateinit var navigator: WFWebViewNavigator
        internal set
    open lateinit var state: WFWebViewState
        internal set

    /**
     * Called when the WebView begins to receive web content, especially after the web content
     * has been fetched from the server. Sets loading state and resets state vars.
     */
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Reset per-page state so the title, icon and errors of the previous page don't carry
        // over. Progress restarts at 0.
        state.loadingState = WFWebViewLoadingState.Loading(0f)
        state.errorsForCurrentRequest.clear()
        state.pageTitle = null
        state.pageIcon = null
        state.lastLoadedUrl = url

        if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "onPageStarted", url)
    }

    /**
     * Called when all page content has loaded. Sets loading state.
     */
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        state.loadingState = WFWebViewLoadingState.Finished

        if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "onPageFinished", url)
    }

    /**
     * Notify the navigator to update the ability to navigate forwards and
     * backwards.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Both flags are read from the WebView after super runs, so they follow every history
        // change.
        navigator.canGoBack = view.canGoBack()
        navigator.canGoForward = view.canGoForward()

        if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "doUpdateVisitedHistory", url)
    }

    /**
     * Store non null errors in the web view state.
     */
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Null errors are dropped. The request may still be null.
        error?.let { state.errorsForCurrentRequest.add(WFWebViewError(request, it)) }

        if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "onReceivedError", request, error)
    }
}
