// Mapbox style extension (com.mapbox.maps.extension.style.layers.properties.generated), not served
// by any registry: a plain stand-in written from the app's callers. Layer property values with
// their style-spec names.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor(val value: String) {
    CENTER("center"),
    BOTTOM("bottom"),
}

enum class LineCap(val value: String) {
    ROUND("round"),
}

enum class LineJoin(val value: String) {
    ROUND("round"),
}
