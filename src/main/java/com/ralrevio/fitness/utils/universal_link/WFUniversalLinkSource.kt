/*
 * Wraps the source value so callers can compare it against the three known literals that the
 * factories produce.
 */
package com.ralrevio.fitness.utils.universal_link

/**
 * Wraps the raw value of the `source` query param
 */
data class WFUniversalLinkSource(val raw: String) {
    companion object {
        fun fromBox() = WFUniversalLinkSource("box")

        fun fromLocal() = WFUniversalLinkSource("local")

        fun fromLocalOutOfBoxExp() = WFUniversalLinkSource("local_oobe")
    }

    /**
     * Matching is exact and case-sensitive, so "Box" is not box.
     */
    val isBox get() = raw == "box"
    val isLocal get() = raw == "local"
    val isLocalOutOfBoxExp get() = raw == "local_oobe"
}
