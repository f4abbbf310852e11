/*
 * Maps event id strings to constants. fromId scans entries for an exact, case-sensitive match on
 * id and returns null when none matches, including for differently cased input.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewPostMessageEventId(val id: String) {
    IMPORT_ROUTE("importRoute"),
    KICKR_RUN_SHIPPING_MODE("kickrRunShippingMode"),
    SHARE_ROUTE("shareRoute"),
    SHARE_LIVE_TRACK_LINK("shareLiveTrackLink"),
    ;

    companion object {
        fun fromId(eventId: String): WFWebViewPostMessageEventId? {
            entries.forEach {
                if (eventId == it.id) { return it }
            }
            return null
        }
    }
}
