/*
 * Read-only view over a string map; routeId parses "routeId" as a Long and is null when it is
 * absent or not numeric.
 */
package com.ralrevio.fitness.utils.webView

data class WFWebViewPostMessageEventData(
    val data: Map<String, String>?
) {
    val routeId: Long? get() = data ?.get("routeId") ?.toLongOrNull()
    val liveTrackLink: String? get() = data ?.get("liveTrackLink")
}
