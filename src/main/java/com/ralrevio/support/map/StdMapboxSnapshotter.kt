/*
 * Keeps map state in memory and draws it on request. Marker and path lists and the camera are
 * changed by the StdMapInterface calls below, and showBoundedArea only records an area. Each
 * takeSnapshot copies the current state into render, which draws it synchronously on the calling
 * thread and passes the bitmap to the callback before returning. The static takeSnapshot uses the
 * same render with no markers, no framed area and a default camera, so its paths are framed
 * whenever they hold at least two points together.
 */
package com.ralrevio.support.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.core.graphics.Insets
import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.datatypes.GeoLocationBounds
import com.ralrevio.common.log.Log
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.tan

/**
 * A map that exists only as bitmaps, for thumbnails and bitmap-only map views. It keeps the paths,
 * markers and camera like a map does, and a snapshot draws the paths and markers in Web Mercator
 * over the theme's background, without map tiles (no tile renderer is at hand here). The camera
 * is the last framed area, else the paths and markers, else the camera target at its zoom.
 */
class StdMapboxSnapshotter(
    override var theme: StdMapTheme,
    override var style: StdMapStyle,
    override val eventHandler: StdMapEventHandler
) : StdMapInterface {

    companion object {
        private const val TAG = "StdMapboxSnapshotter"

        /**
         * Pixels per tile edge at zoom 0, which sets how many degrees a zoom level shows across
         * the width.
         */
        private const val TILE_SIZE_PX = 256.0
        /**
         * Widens the framed span by 20% so edge points do not touch the bitmap border.
         */
        private const val FRAME_PADDING = 1.2
        private const val LINE_WIDTH_SCALE = 1.5f

        /** Draws the paths, framed, into a bitmap of the given size. */
        @JvmStatic
        fun takeSnapshot(
            context: Context, width: Float, height: Float, theme: StdMapTheme, style: StdMapStyle,
            stdMapPaths: List<StdMapPath>, callback: StdMapSnapshotCallback
        ) {
            val bitmap = render(context, width, height, theme, stdMapPaths, emptyList(), null,
                StdMapCameraParameters(GeoLocation(0.0, 0.0)))
            callback.onSnapshotReady(bitmap)
        }

        /**
         * Web Mercator y in radians of a latitude: 0 at the equator, growing towards the north and
         * without bound near the poles.
         */
        private fun mercatorY(latDeg: Double): Double =
            ln(tan(PI / 4 + Math.toRadians(latDeg) / 2))

        private fun render(
            context: Context, width: Float, height: Float, theme: StdMapTheme,
            paths: List<StdMapPath>, markers: List<StdMapMarker>, framed: GeoLocationBounds?,
            camera: StdMapCameraParameters
        ): Bitmap {
            // Width or height below 1 still gives a 1 px bitmap, since createBitmap rejects zero.
            val w = max(1, width.toInt())
            val h = max(1, height.toInt())
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (theme == StdMapTheme.DARK) Color.rgb(0x24, 0x24, 0x24) else Color.rgb(0xF2, 0xEF, 0xE9))

            val points = paths.flatMap { it.locations } + markers.map { it.location }
            // A single point cannot span bounds, so one point or none falls through to the centred
            // branch below.
            val bounds = framed ?: if (points.size >= 2) GeoLocationBounds.Builder().include(points).build() else null

            // The centre and the longitude span shown across the width.
            val centerLat: Double
            val centerLon: Double
            val lonSpanDeg: Double
            if (bounds != null) {
                centerLat = (bounds.northDeg + bounds.southDeg) / 2
                centerLon = (bounds.eastDeg + bounds.westDeg) / 2
                // The latitude span is turned into the longitude span it would need across the
                // width, in Mercator scale. For example, 1° of latitude at 60° (cos 0.5) on a 2:1
                // bitmap needs 1 / 0.5 * 2 = 4°. The cosine floor of 0.01 keeps the division
                // finite near the poles.
                val latSpanAsLon = bounds.latitudeSpan / max(cos(Math.toRadians(centerLat)), 0.01) * w / h
                // The 1e-6 floor keeps pxPerRad finite when all points coincide.
                lonSpanDeg = max(max(bounds.longitudeSpan, latSpanAsLon) * FRAME_PADDING, 1e-6)
            } else {
                val target = points.firstOrNull() ?: camera.target
                centerLat = target.latDeg
                centerLon = target.lonDeg
                // A 512 px width at zoom 15 gives 512 / 256 * 360 / 32768 ≈ 0.022° of longitude.
                lonSpanDeg = w / TILE_SIZE_PX * 360.0 / 2.0.pow(camera.zoom.toDouble())
            }
            val pxPerRad = w / Math.toRadians(lonSpanDeg)
            val centerY = mercatorY(centerLat)
            fun x(location: GeoLocation) = (w / 2.0 + Math.toRadians(location.lonDeg - centerLon) * pxPerRad).toFloat()
            // Canvas y grows downwards, so points north of the centre get a smaller y.
            fun y(location: GeoLocation) = (h / 2.0 - (mercatorY(location.latDeg) - centerY) * pxPerRad).toFloat()

            val density = context.resources.displayMetrics.density
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
            for (stdMapPath in paths) {
                val locations = stdMapPath.locations
                if (locations.size < 2) continue
                val path = Path()
                path.moveTo(x(locations[0]), y(locations[0]))
                for (i in 1 until locations.size) {
                    path.lineTo(x(locations[i]), y(locations[i]))
                }
                paint.color = stdMapPath.color
                // A width of 4.0 on a density-2 screen strokes 4 * 2 * 1.5 = 12 px.
                paint.strokeWidth = stdMapPath.width.toFloat() * density * LINE_WIDTH_SCALE
                canvas.drawPath(path, paint)
            }
            for (marker in markers) {
                // Markers without an icon are skipped.
                val icon = marker.icon ?: continue
                // Drawables with no intrinsic size report -1, so the size is floored at 1 px.
                val iconW = max(1, icon.intrinsicWidth)
                val iconH = max(1, icon.intrinsicHeight)
                val left = (x(marker.location) - iconW / 2f).toInt()
                // A BOTTOM anchor puts the icon's bottom edge on the point, and every other anchor
                // centres it there.
                val top = if (marker.anchor == StdMapMarker.Anchor.BOTTOM) {
                    (y(marker.location) - iconH).toInt()
                } else {
                    (y(marker.location) - iconH / 2f).toInt()
                }
                icon.setBounds(left, top, left + iconW, top + iconH)
                icon.draw(canvas)
            }
            return bitmap
        }
    }

    /** The area last framed with showBoundedArea, until the camera is moved otherwise. */
    private var framedBounds: GeoLocationBounds? = null

    override val view: View
        get() = throw UnsupportedOperationException("$TAG draws bitmaps and has no view")

    /**
     * Each assignment through this setter drops the framed area, so later renders follow the
     * camera. updateCamera and animateCamera both assign here.
     */
    override var cameraParameters = StdMapCameraParameters(GeoLocation(0.0, 0.0))
        set(value) {
            field = value
            framedBounds = null
        }

    override val markers = mutableListOf<StdMapMarker>()

    override val stdMapPaths = mutableListOf<StdMapPath>()

    override var attributionEnabled = false
    override var logoEnabled = false
    override var scaleBarEnabled = false
    override var gesturesEnabled = false
    override var moveGesturesEnabled = false
    override var rotateGesturesEnabled = false
    override var zoomGesturesEnabled = false
    override var tiltGesturesEnabled = false

    /**
     * Returns the first marker with the tag, or null if none has it.
     */
    override fun findMarker(tag: String): StdMapMarker? = markers.firstOrNull { it.tag == tag }

    override fun showBoundedArea(bounds: GeoLocationBounds, animated: Boolean, insets: Insets) {
        framedBounds = bounds
    }

    /**
     * Null fields of the update keep the current values, but the target is always replaced.
     */
    override fun updateCamera(updater: StdMapCameraParameters.Update, animated: Boolean) {
        val current = cameraParameters
        cameraParameters = StdMapCameraParameters(
            updater.target,
            updater.zoom ?: current.zoom,
            updater.bearing ?: current.bearing,
            updater.pitch ?: current.pitch
        )
    }

    override fun animateCamera(mapCameraParameters: StdMapCameraParameters) {
        cameraParameters = mapCameraParameters
    }

    override fun setMapThemeStyle(theme: StdMapTheme, style: StdMapStyle) {
        this.theme = theme
        this.style = style
    }

    override fun addMarker(marker: StdMapMarker) {
        // Removing by tag first means addMarker keeps at most one marker per tag, and the newest
        // one wins.
        markers.removeAll { it.tag == marker.tag }
        markers.add(marker)
    }

    override fun refreshMarkers() {
        // Markers are read when a snapshot is drawn, so there is nothing to redraw now.
    }

    override fun removeMarker(marker: StdMapMarker) {
        markers.removeAll { it.tag == marker.tag }
    }

    override fun removeAllMarkers() {
        markers.clear()
    }

    override fun addStdMapPath(stdMapPath: StdMapPath) {
        stdMapPaths.add(stdMapPath)
    }

    override fun removeStdMapPath(stdMapPath: StdMapPath) {
        // StdMapPath does not override equals, so only the same instance is removed.
        stdMapPaths.remove(stdMapPath)
    }

    override fun takeSnapshot(context: Context, width: Float, height: Float, snapshotCallback: StdMapSnapshotCallback) {
        Log.v(TAG, "takeSnapshot", width, height)
        // toList hands render copies, so changes made to the lists afterwards do not reach this
        // bitmap.
        snapshotCallback.onSnapshotReady(
            render(context, width, height, theme, stdMapPaths.toList(), markers.toList(), framedBounds, cameraParameters)
        )
    }
}
