/*
 * Either a URL to load with extra HTTP headers (empty by default), or NavigatorOnly.
 */
package com.ralrevio.compose.ui

sealed class WFWebContent {
    data class Url(
        val url: String,
        val additionalHttpHeaders: Map<String, String> = emptyMap(),
    ) : WFWebContent()
    object NavigatorOnly: WFWebContent()
}
