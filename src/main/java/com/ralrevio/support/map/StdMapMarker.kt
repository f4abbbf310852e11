package com.ralrevio.support.map

import android.graphics.drawable.Drawable

import com.ralrevio.common.datatypes.GeoLocation

/**
 * Combines the marker's related icon image data and location.
 *
 * Note: markers are unique by their [tag].
 */
interface StdMapMarker {

    /**
     * Anchor position on the map for this marker.
     */
    enum class Anchor {
        /**
         * getAnchor is non-null, so every marker returns one of these two values. Implementations
         * must handle both.
         */
        CENTER,
        BOTTOM
    }

    /**
     * [String] representing the marker's unique identifier.
     *
     * Note: Markers are unique by their tag.
     */
    val tag: String

    /**
     * [String] representing the marker's readable title
     */
    val title: String

    /**
     * [String] representing the marker's use.
     * Note: type is used to differentiate between use cases
     */
    val type: String

    /**
     * [String] representing the marker's image's id
     * must be unique and is used to retrieve the appropriate bitmap.
     */
    val imageId: String

    /**
     * [Drawable] representing the marker's icon
     */
    val icon: Drawable?

    /**
     * [GeoLocation] representing the marker's location
     */
    val location: GeoLocation

    /**
     * [Anchor] representing the marker's anchor position
     */
    val anchor: Anchor
}
