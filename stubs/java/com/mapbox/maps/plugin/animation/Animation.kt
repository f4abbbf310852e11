// Mapbox animation plugin (com.mapbox.maps.plugin.animation), not served by any registry: a plain
// stand-in written from the app's callers. The stand-in map does not animate: a flight sets the
// camera at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

fun MapboxMap.flyTo(cameraOptions: CameraOptions) = setCamera(cameraOptions)
