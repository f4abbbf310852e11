// Mapbox attribution plugin (com.mapbox.maps.plugin.attribution), not served by any registry: a plain stand-in
// written from the app's callers. It keeps whether the map's attribution is shown; the stand-in map draws none.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.MapView

class AttributionPlugin {
    var enabled = true
}

val MapView.attribution: AttributionPlugin
    get() = plugin { AttributionPlugin() }
