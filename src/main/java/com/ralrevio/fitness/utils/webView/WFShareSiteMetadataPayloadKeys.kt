/*
 * Keys read from the metadata object nested inside share-site payloads.
 */
package com.ralrevio.fitness.utils.webView

enum class WFShareSiteMetadataPayloadKeys(val key: String) {
    URL("url"),
    START_TIME("startTime"),
    DURATION_SECONDS("durationSeconds"),
    SUMMARY_TOKEN("summaryToken")
}
