/*
 * Builds a HistoryBetaView analytics event that records the given toggle string.
 */
package com.ralrevio.support.analytics

class StdAnalyticsEvent_HistoryBetaView(private val toggle: String) :
    StdAnalyticsEvent("HistoryBetaView") {
    init {
        putProperty("Toggle", this.toggle)
    }
}
