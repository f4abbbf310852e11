// Mapbox style extension (com.mapbox.maps.extension.style.layers.generated), not served by any
// registry: a plain stand-in written from the app's callers. A layer of lines that keeps its paint
// and layout settings.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    var lineCap: LineCap? = null
        private set
    var lineJoin: LineJoin? = null
        private set
    var lineColor: Int? = null
        private set
    var lineWidth: Double? = null
        private set

    fun lineCap(lineCap: LineCap) = apply { this.lineCap = lineCap }
    fun lineJoin(lineJoin: LineJoin) = apply { this.lineJoin = lineJoin }
    fun lineColor(lineColor: Int) = apply { this.lineColor = lineColor }
    fun lineWidth(lineWidth: Double) = apply { this.lineWidth = lineWidth }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)
