// Mapbox maps (com.mapbox.maps), not served by any registry: a plain stand-in written from the
// app's callers. A loaded map style that keeps the images, sources and layers added to it.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style internal constructor(val styleURI: String) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    private val images = HashMap<String, Bitmap>()
    internal val sources = LinkedHashMap<String, Source>()

    /** Bottom to top. */
    internal val layers = ArrayList<Layer>()

    fun getStyleImage(imageId: String): Bitmap? = images[imageId]

    fun addImage(imageId: String, bitmap: Bitmap) {
        images[imageId] = bitmap
    }
}
