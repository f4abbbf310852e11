/*
 * Builds a "UniversalLinkResolved" analytics event, copying the link's URI, path, raw source and a
 * last path segment into properties at construction.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_UniversalLink(link: WFUniversalLink) : StdAnalyticsEvent("UniversalLinkResolved") {

    private var RESOURCE_GROUP = "resource_group"
    private var RESOURCE_PATH = "resource_path"
    private var RESOURCE_SOURCE = "resource_source"
    private var URL ="url"

    init {
        putProperty(URL, link.uri.toString())
        putProperty(RESOURCE_GROUP, link.path.toString())
        // The last segment comes from queryParams and is sent as an empty string when it is null.
        putProperty(RESOURCE_PATH, link.queryParams.lastPathSegment ?: "")
        putProperty(RESOURCE_SOURCE, link.source.raw)
    }
}
