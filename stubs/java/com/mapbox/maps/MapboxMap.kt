// Mapbox maps (com.mapbox.maps), not served by any registry: a plain stand-in written from the
// app's callers. Mapbox is a renderer and is not rebuilt: this map draws no tiles, lines or icons.
// It keeps the camera, the style with its images, sources and layers, and the listeners; it loads a
// style at once (on the next turn of the main looper), answers the Web Mercator projection of its
// camera, and hit-tests the point features of its GeoJSON sources. Bearing and pitch are kept but
// not projected.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

fun interface OnMapIdleListener {
    fun onMapIdle()
}

class MapboxMap internal constructor(private val view: MapView, private val pixelRatio: Float) {

    private val handler = Handler(Looper.getMainLooper())
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    private var bearing = 0.0
    private var pitch = 0.0

    private var style: Style? = null
    private var loadingStyle: Style? = null
    private val styleWaiters = ArrayList<Style.OnStyleLoaded>()
    private val idleListeners = ArrayList<OnMapIdleListener>()
    private val idle = Runnable { idleListeners.toList().forEach { it.onMapIdle() } }

    internal val clickListeners = ArrayList<OnMapClickListener>()
    internal val moveListeners = ArrayList<OnMoveListener>()
    internal val gesturesManager = AndroidGesturesManager()

    val cameraState: CameraState
        get() = CameraState(center, zoom, bearing, pitch)

    /** Replaces the style; the new one starts empty. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val next = Style(styleUri)
        style = null
        loadingStyle = next
        handler.post {
            if (loadingStyle !== next) return@post
            loadingStyle = null
            style = next
            view.showStyle(styleUri)
            onStyleLoaded?.onStyleLoaded(next)
            styleWaiters.toList().also { styleWaiters.clear() }.forEach { it.onStyleLoaded(next) }
            becomeIdle()
        }
    }

    /** The loaded style, or null while none is loaded. */
    fun getStyle(): Style? = style

    /** Runs the callback with the loaded style, now or once it is loaded. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        style?.let { onStyleLoaded.onStyleLoaded(it) } ?: styleWaiters.add(onStyleLoaded)
    }

    fun addOnMapIdleListener(listener: OnMapIdleListener) {
        idleListeners.add(listener)
    }

    /**
     * Applies the set fields at once and posts one idle callback, while the library eases the
     * camera and reports idle only after the new frame is rendered.
     */
    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = it }
        cameraOptions.zoom?.let { zoom = it }
        cameraOptions.bearing?.let { bearing = it }
        cameraOptions.pitch?.let { pitch = it }
        view.invalidate()
        becomeIdle()
    }

    /** The camera that shows the bounds inside the padding, north up. */
    fun cameraForCoordinateBounds(bounds: CoordinateBounds, padding: EdgeInsets): CameraOptions {
        val sw = project(bounds.southwest, 0.0)
        val ne = project(bounds.northeast, 0.0)
        val width = view.width - padding.left - padding.right
        val height = view.height - padding.top - padding.bottom
        val spanX = abs(ne[0] - sw[0])
        val spanY = abs(sw[1] - ne[1])
        val newZoom = if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
            log2(min(width / spanX, height / spanY)).coerceIn(0.0, MAX_ZOOM)
        } else {
            zoom
        }
        val scale = 2.0.pow(newZoom)
        val newCenter = unproject(
            (sw[0] + ne[0]) / 2 * scale - (padding.left - padding.right) / 2,
            (sw[1] + ne[1]) / 2 * scale - (padding.top - padding.bottom) / 2,
            newZoom)
        return CameraOptions.Builder().center(newCenter).zoom(newZoom).bearing(0.0).pitch(0.0).build()
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val point = project(coordinate, zoom)
        val middle = project(center, zoom)
        return ScreenCoordinate(point[0] - middle[0] + view.width / 2.0, point[1] - middle[1] + view.height / 2.0)
    }

    internal fun coordinateForPixel(x: Double, y: Double): Point {
        val middle = project(center, zoom)
        return unproject(middle[0] + x - view.width / 2.0, middle[1] + y - view.height / 2.0, zoom)
    }

    /** The point features of the named layers' GeoJSON sources near the pixel, topmost first. */
    fun queryRenderedFeatures(geometry: RenderedQueryGeometry, options: RenderedQueryOptions,
                              callback: QueryFeaturesCallback) {
        val style = style ?: return callback.run(Expected("Style is not loaded", null))
        val at = geometry.screenCoordinate
        // A fixed 24 dp circle around each point stands in for the drawn icon, options.filter is
        // ignored, and line or polygon features are never returned; the library hit-tests the
        // rendered geometry and applies the filter.
        val radius = HIT_RADIUS_DP * pixelRatio
        val hits = style.layers.asReversed()
            .filter { options.layerIds == null || it.layerId in options.layerIds }
            .flatMap { layer ->
                val source = style.sources[layer.sourceId] as? GeoJsonSource
                source?.features.orEmpty().asReversed().filter { feature ->
                    val point = feature.geometry() as? Point
                    point != null && pixelForCoordinate(point).let { hypot(it.x - at.x, it.y - at.y) <= radius }
                }.map { QueriedFeature(it, layer.sourceId, null) }
            }
        callback.run(Expected(null, hits))
    }

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moving = false

    /** A drag moves the camera (unless a move listener takes it); a tap is a map click. */
    internal fun onTouchEvent(event: MotionEvent): Boolean {
        // Only one-finger drags and taps are read here: pinch zoom, rotation, double-tap zoom and
        // fling, which the library's gestures plugin performs, do nothing.
        val move = gesturesManager.moveGestureDetector
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y; lastX = event.x; lastY = event.y
                moving = false
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                if (!moving && move.isEnabled && hypot(event.x - downX, event.y - downY) > slop) {
                    moving = true
                    moveListeners.toList().forEach { it.onMoveBegin(move) }
                }
                if (moving) {
                    move.moved(lastX - event.x, lastY - event.y)
                    if (moveListeners.toList().map { it.onMove(move) }.none { it }) {
                        center = coordinateForPixel(view.width / 2.0 + move.lastDistanceX, view.height / 2.0 + move.lastDistanceY)
                        view.invalidate()
                    }
                }
                lastX = event.x; lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (moving) {
                    moving = false
                    moveListeners.toList().forEach { it.onMoveEnd(move) }
                    becomeIdle()
                } else if (event.actionMasked == MotionEvent.ACTION_UP && gesturesManager.standardGestureDetector.isEnabled) {
                    // Any release without a drag past the touch slop counts as a click, however
                    // long it was held, whereas the library sends a long press to its long-click
                    // listeners instead.
                    val point = coordinateForPixel(event.x.toDouble(), event.y.toDouble())
                    clickListeners.toList().any { it.onMapClick(point) }
                }
            }
        }
        return true
    }

    private fun becomeIdle() {
        handler.removeCallbacks(idle)
        handler.post(idle)
    }

    private fun worldSize(zoom: Double) = TILE_SIZE * pixelRatio * 2.0.pow(zoom)

    private fun project(point: Point, zoom: Double): DoubleArray {
        val size = worldSize(zoom)
        val latitude = Math.toRadians(point.latitude().coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return doubleArrayOf(
            (point.longitude() + 180) / 360 * size,
            (0.5 - ln(tan(PI / 4 + latitude / 2)) / (2 * PI)) * size)
    }

    private fun unproject(x: Double, y: Double, zoom: Double): Point {
        val size = worldSize(zoom)
        return Point.fromLngLat(x / size * 360 - 180,
            Math.toDegrees(2 * atan(exp(PI - 2 * PI * y / size)) - PI / 2))
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val MAX_ZOOM = 22.0
        const val MAX_LATITUDE = 85.051129
        const val HIT_RADIUS_DP = 24
    }
}
