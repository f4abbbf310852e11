// Mapbox style extension (com.mapbox.maps.extension.style.layers), not served by any registry: a
// plain stand-in written from the app's callers. The layers of a style, in drawing order.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

abstract class Layer(val layerId: String, val sourceId: String)

/** Adds the layer on top of the others. */
fun Style.addLayer(layer: Layer) {
    layers.removeAll { it.layerId == layer.layerId }
    layers.add(layer)
}

/** Adds the layer just below the layer named below, or on top when there is none. */
fun Style.addLayerBelow(layer: Layer, below: String?) {
    layers.removeAll { it.layerId == layer.layerId }
    val index = layers.indexOfFirst { it.layerId == below }
    if (index < 0) layers.add(layer) else layers.add(index, layer)
}

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }
