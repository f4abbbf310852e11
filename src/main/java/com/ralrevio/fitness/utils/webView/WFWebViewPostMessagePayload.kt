/*
 * Values gathered by deserializePayload; on that path routeId and planId are 0 rather than null
 * when missing.
 */
package com.ralrevio.fitness.utils.webView

data class WFWebViewPostMessagePayload(
    val routeType: WFWebViewPostMessageRouteType?,
    val routeId: Int?,
    val viewId: WFWebViewPostMessageViewId?,
    val shareSiteData: WFShareSiteData?,
    val planId: Int?,
    val activityId: Int?,
)
