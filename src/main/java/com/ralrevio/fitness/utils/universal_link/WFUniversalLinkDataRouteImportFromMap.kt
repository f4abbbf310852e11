/*
 * Pairs a URL with a geographic location for importing a route from a map. Two values are equal
 * only when both fields match, and the hash combines both fields with a multiplier of 31.
 */
package com.ralrevio.fitness.utils.universal_link

import com.ralrevio.common.datatypes.GeoLocation

data class WFUniversalLinkDataRouteImportFromMap(
    val url: String,
    val geoLocation: GeoLocation
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WFUniversalLinkDataRouteImportFromMap) return false
        other as WFUniversalLinkDataRouteImportFromMap
        if (url != other.url) return false
        if (geoLocation != other.geoLocation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + geoLocation.hashCode()
        return result
    }

}
