package com.ralrevio.support.map

import com.ralrevio.common.datatypes.GeoLocation

/**
 * Map Camera parameters
 */
class StdMapCameraParameters(
        /** The map view's target. */
        val target: GeoLocation,
        /** The map view's zoom level. */
        val zoom: Float = 15f,
        /** The map view's bearing value. */
        val bearing: Float = 0f,
        /** The map view's pitch value. */
        val pitch: Float = 0f) {

    /**
     * Unlike the outer class, zoom, bearing and pitch are nullable and default to null. Only
     * target is required.
     */
    class Update(
            /** The map view's target. */
            val target: GeoLocation,
            /** The map view's zoom level. */
            val zoom: Float? = null,
            /** The map view's bearing value. */
            val bearing: Float? = null,
            /** The map view's pitch value. */
            val pitch: Float? = null)

    override fun toString(): String {
        return "target: $target, zoom: $zoom, bearing: $bearing, pitch: $pitch"
    }

    companion object {

        /** Creates a new [Update] with the given target. */
        fun createUpdate(target: GeoLocation): Update {
            // Zoom, bearing and pitch are left null. For example, createUpdate(target) equals
            // Update(target, null, null, null).
            return Update(target)
        }

        /** Creates a new [Update] with the given target and zoom level. */
        fun createUpdate(target: GeoLocation, zoom: Float): Update {
            // Bearing and pitch are left null.
            return Update(target, zoom)
        }
    }

}
