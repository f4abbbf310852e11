/*
 * Builds the JavaScript postMessage call that answers the web app's share-service status request.
 * It maps the availability and authorization flags to a status key and a capabilities array.
 */
package com.ralrevio.fitness.utils.webView

data class WFWebViewJavascriptShareServiceStatusAction(
        val type: WFWebViewNativeShareSites,
        val isAvailable: Boolean,
        val isAuthorized: Boolean
) {
    fun javascriptAction(): String {
        val status =
                when (this.type) {
                    // Health Connect can be not available and treated as such
                    WFWebViewNativeShareSites.HEALTH_CONNECT ->
                            if (!isAvailable) {
                                // Availability is tested first, so an unavailable service reports
                                // NOT_AVAILABLE even when isAuthorized is true.
                                WFWebViewNativeShareSiteAuthStatus.NOT_AVAILABLE.key
                            } else if (isAuthorized) {
                                WFWebViewNativeShareSiteAuthStatus.AUTHORIZED.key
                            } else {
                                WFWebViewNativeShareSiteAuthStatus.NOT_AUTHORIZED.key
                            }
                }
        // The value is inserted into the script as a raw JSON array literal. It depends only on
        // isAuthorized, so an unavailable but authorized service still lists "sharing".
        val capabilities =
                if (isAuthorized) {
                    "[\"sharing\"]"
                } else {
                    "[]"
                }

        // trimIndent strips the surrounding blank lines and indentation, leaving a single-line
        // script.
        return """
                postMessage({ task: "shareServiceStatusResponse", payload: { status: "$status", type: "${type.key}", capabilities: $capabilities } }, "*")
                """
                .trimIndent()
    }
}
