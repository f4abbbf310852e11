// Mapbox gestures plugin (com.mapbox.maps.plugin.gestures), not served by any registry: a plain
// stand-in written from the app's callers. The map's click and move listeners and its detectors.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    /** True when the click is handled. */
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)

    /** True when the listener handles the move, and the camera stays. */
    fun onMove(detector: MoveGestureDetector): Boolean

    fun onMoveEnd(detector: MoveGestureDetector)
}

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) {
    clickListeners.add(listener)
}

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) {
    moveListeners.add(listener)
}

fun MapboxMap.getGesturesManager(): AndroidGesturesManager? = gesturesManager
