// Mapbox maps (com.mapbox.maps), not served by any registry: a plain stand-in written from the
// app's callers. The options a map view is made with.
package com.mapbox.maps

import android.content.Context

class MapOptions private constructor(val pixelRatio: Float, val crossSourceCollisions: Boolean) {

    class Builder {
        private var pixelRatio = 1f
        private var crossSourceCollisions = true

        fun pixelRatio(pixelRatio: Float) = apply { this.pixelRatio = pixelRatio }

        fun crossSourceCollisions(crossSourceCollisions: Boolean) =
            apply { this.crossSourceCollisions = crossSourceCollisions }

        fun build() = MapOptions(pixelRatio, crossSourceCollisions)
    }
}

/** Takes the pixel ratio from the screen's density. */
fun MapOptions.Builder.applyDefaultParams(context: Context): MapOptions.Builder =
    pixelRatio(context.resources.displayMetrics.density)

class MapInitOptions(
    val context: Context,
    val mapOptions: MapOptions = MapOptions.Builder().applyDefaultParams(context).build(),
    val antialiasingSampleCount: Int = 1
)
