// Mapbox style extension (com.mapbox.maps.extension.style.sources), not served by any registry: a
// plain stand-in written from the app's callers. The sources of a style.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String)

fun Style.addSource(source: Source) {
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]
