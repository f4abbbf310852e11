// Mapbox gestures (com.mapbox.android.gestures), not served by any registry: a plain stand-in
// written from the app's callers. The detectors of a map view, each one switched on or off; the
// map view feeds its touches to them.
package com.mapbox.android.gestures

open class BaseGesture {
    var isEnabled = true
}

class StandardGestureDetector : BaseGesture()

class MoveGestureDetector : BaseGesture() {
    /** Pixels moved since the previous move event. */
    var lastDistanceX = 0f
        internal set
    var lastDistanceY = 0f
        internal set

    internal fun moved(dx: Float, dy: Float) {
        lastDistanceX = dx
        lastDistanceY = dy
    }
}

class RotateGestureDetector : BaseGesture()

class ShoveGestureDetector : BaseGesture()

class StandardScaleGestureDetector : BaseGesture()

class AndroidGesturesManager {
    val standardGestureDetector = StandardGestureDetector()
    val moveGestureDetector = MoveGestureDetector()
    val rotateGestureDetector = RotateGestureDetector()
    val shoveGestureDetector = ShoveGestureDetector()
    val standardScaleGestureDetector = StandardScaleGestureDetector()
}
