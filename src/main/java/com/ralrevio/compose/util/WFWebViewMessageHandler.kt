package com.ralrevio.compose.util

import android.webkit.JavascriptInterface
import com.ralrevio.common.log.Log

/**
 * A custom handler for JavaScript messages sent from a WebView.
 *
 * A [JavascriptInterface] is declared which is NOT overridden by subclasses.
 * The default implementation of [onMessageReceived] is a no-op, intended to be overridden by subclasses.
 *
 * The interface name may be overridden by subclasses through [interfaceName].
 */
open class WFWebViewMessageHandler {

    companion object {

        const val TAG = "WFWebViewMessageHandler"
    }

    /**
     * Not open, so subclasses cannot change the bridge entry point. They override
     * onMessageReceived instead.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        Log.i(TAG, "postMessage", data)
        // The WebView calls this on its own bridge thread, not the main thread.
        onMessageReceived(data)
    }

    open fun interfaceName(): String {
        return "jsInterface"
    }

    open fun onMessageReceived(data: String) {}
}
