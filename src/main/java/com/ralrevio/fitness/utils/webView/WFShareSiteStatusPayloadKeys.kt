package com.ralrevio.fitness.utils.webView

/**
 * JSON payload keys for SHARE_SERVICE commands
 *
 * @property key The JSON key constant
 */
enum class WFShareSiteStatusPayloadKeys(val key: String) {
    TYPE("type"),
    STATUS("status"),
    ID("id"),
    METADATA("metadata"),
    /**
     * This top-level url is read only for SHARE_WORKOUT, alongside id.
     */
    URL("url"),
    CAPABILITIES("capabilities")
}
