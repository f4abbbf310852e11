// Mapbox scalebar plugin (com.mapbox.maps.plugin.scalebar), not served by any registry: a plain stand-in
// written from the app's callers. It keeps whether the map's scalebar is shown; the stand-in map draws none.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView

class ScaleBarPlugin {
    var enabled = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = plugin { ScaleBarPlugin() }
