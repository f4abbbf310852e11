// Mapbox logo plugin (com.mapbox.maps.plugin.logo), not served by any registry: a plain stand-in
// written from the app's callers. It keeps whether the map's logo is shown; the stand-in map draws none.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView

class LogoPlugin {
    var enabled = true
}

val MapView.logo: LogoPlugin
    get() = plugin { LogoPlugin() }
