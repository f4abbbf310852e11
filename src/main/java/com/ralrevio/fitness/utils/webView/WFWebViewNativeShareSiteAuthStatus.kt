/*
 * Maps share-site authorization status strings to constants; fromString does an exact,
 * case-sensitive match and returns null for anything else.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewNativeShareSiteAuthStatus(val key: String) {
    NOT_AUTHORIZED("notAuthorized"),
    AUTHORIZED("authorized"),
    NOT_AVAILABLE("notAvailable");

    companion object {
        fun fromString(value: String): WFWebViewNativeShareSiteAuthStatus? {
            entries.forEach {
                if (value == it.key) { return it }
            }
            return null
        }
    }
}
