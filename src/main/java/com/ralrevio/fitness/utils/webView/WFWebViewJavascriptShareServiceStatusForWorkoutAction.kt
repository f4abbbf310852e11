/*
 * Builds the postMessage script reporting a workout's share state back to the web app.
 */
package com.ralrevio.fitness.utils.webView

/**
 * Functional module for responses to messages from webapp
 */
data class WFWebViewJavascriptShareServiceStatusForWorkoutAction(
        val type: WFWebViewNativeShareSites,
        val shared: Boolean,
        val error: Boolean,
        val id: Int
) {
    fun javascriptAction(): String {
        // Error takes precedence over shared, so error=true always reports "error".
        val status =
                if (this.error) {
                    "error"
                } else if (this.shared) {
                    "shared"
                } else {
                    "notShared"
                }

        // The id is interpolated without quotes, so it arrives as a JavaScript number.
        return """
            postMessage({ task: "workoutShareStatusResponse", payload: { status: "$status", type: "${type.key}", id: $id } }, "*")
        """
                .trimIndent()
    }
}
