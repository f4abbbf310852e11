/*
 * Builds a BCRouteShare analytics event recording the share result and whether the route is
 * reversed.
 */
package com.ralrevio.support.analytics

class StdAnalyticsEvent_BCRouteShare(
    result: String,
    isReversed: Boolean
) : StdAnalyticsEvent("BCRouteShare") {
    init {
        putProperty("Result", result)
        putProperty("IsReversed", isReversed)
    }
}
