package com.ralrevio.fitness.utils.webView

/**
 * Functional module for responses to messages from webapp
 */
enum class WFWebViewJavascriptAction {
    TRIGGER_REFRESH;

    /**
     * The value parameter is ignored. TRIGGER_REFRESH always yields the same call.
     */
    fun javascriptAction(value: Any? = null): String {
        when (this) {
            TRIGGER_REFRESH -> {
                return "triggerRefresh()"
            }
        }
    }
}
