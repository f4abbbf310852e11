/*
 * Three WebView extensions log the action and run the script text built by the action's
 * javascriptAction through the platform evaluateJavascript. They wrap an optional Kotlin callback
 * in a ValueCallback. As with the platform method, they must be called on the UI thread.
 */
package com.ralrevio.fitness.utils.webView

import android.webkit.ValueCallback
import android.webkit.WebView
import com.ralrevio.common.log.Log

/**
 * value is passed only to javascriptAction; with a null resultCallback, null is passed and the
 * script's result is discarded.
 */
fun WebView.evaluateJavascript(action: WFWebViewJavascriptAction, value: Any? = null, resultCallback: ((String) -> Unit)? = null) {
    Log.d(WebView::class.java.simpleName, "evaluateJavascript", action)
    evaluateJavascript(
        action.javascriptAction(value),
        resultCallback?.let { ValueCallback(it) }
    )
}

fun WebView.evaluateJavascript(action: WFWebViewJavascriptShareServiceStatusAction, resultCallback: ((String) -> Unit)? = null) {
    Log.d(WebView::class.java.simpleName, "evaluateJavascript", action)
    evaluateJavascript(
        action.javascriptAction(),
        resultCallback?.let { ValueCallback(it) }
    )
}

fun WebView.evaluateJavascript(action: WFWebViewJavascriptShareServiceStatusForWorkoutAction, resultCallback: ((String) -> Unit)? = null) {
    Log.d(WebView::class.java.simpleName, "evaluateJavascript", action)
    evaluateJavascript(
        action.javascriptAction(),
        resultCallback?.let { ValueCallback(it) }
    )
}
