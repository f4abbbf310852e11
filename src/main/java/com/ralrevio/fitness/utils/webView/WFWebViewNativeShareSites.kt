/*
 * Maps share-site strings to constants; fromString returns the exact, case-sensitive match or
 * null.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewNativeShareSites(val key: String) {
    HEALTH_CONNECT("healthConnect"),
    ;

    companion object {
        fun fromString(value: String): WFWebViewNativeShareSites? {
            entries.forEach {
                if (value == it.key) { return it }
            }
            return null
        }
    }
}
