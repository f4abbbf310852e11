/*
 * Calls loadUrl on a WFWebViewNavigator before any coroutine drives it, then drives it with a
 * Robolectric WebView. The WebView's shadow shows whether the URL and headers were loaded.
 */
package com.ralrevio.compose.ui

import android.webkit.WebView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WFWebViewNavigatorTest {

    /** A reload asked for before the web view is driven still reaches it, with its headers. */
    @Test
    fun loadUrlReachesTheDrivenWebView() = runBlocking {
        val webView = WebView(RuntimeEnvironment.getApplication())
        // The navigator is given runBlocking's scope.
        val navigator = WFWebViewNavigator(this)
        navigator.loadUrl("https://history.test/summary", mapOf("X-Token" to "t"))
        val driving = launch { navigator.handleNavigationEvents(webView) }
        // runBlocking runs on one thread, so yielding is what lets the launched coroutine run and
        // take the pending load.
        repeat(3) { yield() }
        // runBlocking waits for its children, so the driving job is cancelled before the checks.
        driving.cancel()

        assertEquals("https://history.test/summary", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-Token" to "t"), shadowOf(webView).lastAdditionalHttpHeaders)
    }
}
