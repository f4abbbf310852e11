package com.ralrevio.compose.ui

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Drives a [WFWebView]'s navigation from outside it: requests are queued here and run on the
 * WebView by [handleNavigationEvents]. [WFWebViewClient] keeps [canGoBack] and [canGoForward] up to
 * date from the WebView's history.
 */
class WFWebViewNavigator(private val coroutineScope: CoroutineScope) {

    private sealed interface NavigationEvent {
        data object Back : NavigationEvent
        data class LoadUrl(val url: String, val additionalHttpHeaders: Map<String, String>) : NavigationEvent
    }

    private val navigationEvents = MutableSharedFlow<NavigationEvent>(replay = 1)

    var canGoBack: Boolean by mutableStateOf(false)
        internal set

    var canGoForward: Boolean by mutableStateOf(false)
        internal set

    // Runs the queued requests on the given WebView until the calling coroutine is cancelled.
    internal suspend fun handleNavigationEvents(webView: WebView) {
        navigationEvents.collect { event ->
            when (event) {
                is NavigationEvent.Back -> webView.goBack()
                is NavigationEvent.LoadUrl -> webView.loadUrl(event.url, event.additionalHttpHeaders)
            }
        }
    }

    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()) {
        coroutineScope.launch { navigationEvents.emit(NavigationEvent.LoadUrl(url, additionalHttpHeaders)) }
    }

    fun navigateBack() {
        coroutineScope.launch { navigationEvents.emit(NavigationEvent.Back) }
    }
}
