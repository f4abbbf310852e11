package com.ralrevio.compose.ui

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Basic WebChromeClient for the compose library WebView: keeps the page's title, icon and load
 * progress in [state]. Override the methods you are interested in for custom logic.
 */
open class WFWebChromeClient : WebChromeClient() {

    open lateinit var state: WFWebViewState
        internal set

    override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
        state.pageTitle = title
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        state.pageIcon = icon
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // A finished page keeps its state; the client marks the end in onPageFinished.
        if (state.loadingState is WFWebViewLoadingState.Finished) return
        state.loadingState = WFWebViewLoadingState.Loading(newProgress / 100.0f)
    }
}
