// Mapbox style extension (com.mapbox.maps.extension.style.layers.generated), not served by any
// registry: a plain stand-in written from the app's callers. A layer of icons that keeps its
// layout settings.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    /** The image name; "{key}" takes it from each feature's property key. */
    var iconImage: String? = null
        private set
    var iconAnchor: Expression? = null
        private set

    fun iconImage(iconImage: String) = apply { this.iconImage = iconImage }
    fun iconAnchor(iconAnchor: Expression) = apply { this.iconAnchor = iconAnchor }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer =
    SymbolLayer(layerId, sourceId).apply(block)
