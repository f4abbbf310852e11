// Mapbox style extension (com.mapbox.maps.extension.style.sources.generated), not served by any
// registry: a plain stand-in written from the app's callers. A source that keeps its GeoJSON.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(sourceId: String) : Source(sourceId) {

    /** The GeoJSON text last given. */
    var data: String? = null
        private set

    /** Replaces the data; returns this source. */
    fun data(json: String): GeoJsonSource = apply { data = json }

    internal val features: List<Feature>
        get() = data?.let { FeatureCollection.fromJson(it).features() } ?: emptyList()

    class Builder(private val sourceId: String) {
        private var data: String? = null

        fun data(json: String) = apply { data = json }

        fun build() = GeoJsonSource(sourceId).also { source -> data?.let { source.data(it) } }
    }
}
