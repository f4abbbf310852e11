/*
 * Adapts a Mapbox MapView to the StdMapInterface contract: camera control, UI toggles, gestures,
 * markers and polylines. Markers live in one list and are written, grouped by type, into GeoJSON
 * sources; each source is drawn by a symbol layer that reads its icon and anchor from each
 * feature's properties. Each polyline gets its own line source and layer keyed by its mapId,
 * inserted below the first marker layer once one exists. A theme or style change loads a new style
 * URI, and its callback replays the cached paths and then the markers into the new style. Map
 * clicks query the marker layers and go either to onMarkerClicked or to onLocationClicked.
 */
package com.ralrevio.support.map

import android.content.Context
import android.util.JsonWriter
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.graphics.drawable.toBitmap
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.QueriedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.Style
import com.mapbox.maps.applyDefaultParams
import com.mapbox.maps.toCameraOptions
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.getGesturesManager
import com.mapbox.maps.plugin.logo.logo
import com.mapbox.maps.plugin.scalebar.scalebar
import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.datatypes.GeoLocationBounds
import com.ralrevio.common.log.Log
import com.ralrevio.support.analytics.StdAnalyticsManager
import java.io.StringWriter

/**
 * Mapbox implementation of StdMapInterface.
 */
class StdMapboxInterface(private val mapView: MapView, theme: StdMapTheme, style: StdMapStyle,
                         override val eventHandler: StdMapEventHandler) :
        StdMapInterface {

    /**
     * Typed markers append "-type" to the marker source and layer IDs; polylines append "-mapId"
     * to the polyline prefixes. So a marker of type "bus" uses "markers-source-bus" and
     * "markers-layer-bus".
     */
    companion object {

        private const val TAG = "StdMapboxInterface"
        private const val MARKERS_LAYER_ID = "markers-layer"
        private const val MARKERS_SOURCE_ID = "markers-source"
        private const val POLYLINE_LAYER_ID_PREFIX = "polyline-layer"
        private const val POLYLINE_SOURCE_ID_PREFIX = "polyline-source"
        /**
         * These property keys are shared by the GeoJSON writer and the symbol layer expressions in
         * addMarkerLayer. The click lookup in handleMarkerQuery also reads the tag key. Renaming
         * one side alone breaks icon lookup, anchoring or click matching.
         */
        private const val PROPERTIES_KEY = "properties"
        private const val TAG_PROPERTY_KEY = "tag"
        private const val IMAGE_ID_PROPERTY_KEY = "image-id"
        private const val IMAGE_ANCHOR_PROPERTY_KEY = "image-anchor"

        /**
         * Constructs a StdMap using the specified theme.
         */
        fun create(context: Context, theme: StdMapTheme, style: StdMapStyle,
                   eventHandler: StdMapEventHandler): StdMapboxInterface {
            // With cross-source collisions off, Mapbox runs symbol collision detection only within
            // each source, so icons in different typed marker sources do not hide each other.
            val options: MapOptions = MapOptions.Builder().applyDefaultParams(context)
                    .crossSourceCollisions(false)
                    .build()
            // Requests 4x multisample antialiasing for smoother line and icon edges.
            val mapView = MapView(context, MapInitOptions(context, mapOptions = options, antialiasingSampleCount = 4))
            return StdMapboxInterface(mapView, theme, style, eventHandler)
        }

        /**
         * Maps a StdMapTheme to a Mapbox style URI.
         */
        fun mapboxStyleUri(theme: StdMapTheme, style: StdMapStyle): String = when (style) {
            // Theme only matters for STANDARD; the satellite styles ignore it. For example, (DARK,
            // SATELLITE) still gives the satellite-v9 URI.
            StdMapStyle.STANDARD -> when (theme) {
                StdMapTheme.LIGHT -> "mapbox://styles/mapbox/streets-v11"
                StdMapTheme.DARK -> "mapbox://styles/mapbox/dark-v10"
            }
            StdMapStyle.SATELLITE -> "mapbox://styles/mapbox/satellite-v9"
            StdMapStyle.HYBRID -> "mapbox://styles/mapbox/satellite-streets-v11"
        }

        /**
         * Returns the serialized value for a map marker's anchor.
         * @param anchor The x-y anchor point of the image on top of the map.
         */
        private fun getGeoJSONValue(anchor: StdMapMarker.Anchor): String = when (anchor) {
            // The IconAnchor string written here is read back per feature by
            // iconAnchor(Expression.get(...)) in addMarkerLayer.
            StdMapMarker.Anchor.CENTER -> IconAnchor.CENTER.value
            StdMapMarker.Anchor.BOTTOM -> IconAnchor.BOTTOM.value
        }

        /**
         * Serialises the given markers into one FeatureCollection. One marker tagged "a" with
         * image "pin" and a BOTTOM anchor gives
         * {"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Point","coordinates":[lon,lat]},"properties":{"tag":"a","image-id":"pin","image-anchor":"bottom"}}]}.
         * An empty list gives "features":[].
         */
        private fun createMarkerGeoJsonString(markers: List<StdMapMarker>): String {
            val stringWriter = StringWriter()
            val jsonWriter = JsonWriter(stringWriter)
            jsonWriter.beginObject()

            jsonWriter.name("type").value("FeatureCollection")
            jsonWriter.name("features").beginArray()
            markers.forEach { marker ->
                jsonWriter.beginObject()
                jsonWriter.name("type").value("Feature")
                jsonWriter.name("geometry").beginObject()
                jsonWriter.name("type").value("Point")
                jsonWriter.name("coordinates").beginArray()
                // GeoJSON coordinates are longitude first, then latitude.
                jsonWriter.value(marker.location.lonDeg)
                jsonWriter.value(marker.location.latDeg)
                jsonWriter.endArray()
                jsonWriter.endObject()

                jsonWriter.name(PROPERTIES_KEY).beginObject()
                jsonWriter.name(TAG_PROPERTY_KEY).value(marker.tag)
                jsonWriter.name(IMAGE_ID_PROPERTY_KEY).value(marker.imageId)
                jsonWriter.name(IMAGE_ANCHOR_PROPERTY_KEY).value(getGeoJSONValue(marker.anchor))
                jsonWriter.endObject()

                jsonWriter.endObject()
            }
            jsonWriter.endArray()
            jsonWriter.endObject()
            jsonWriter.close()
            return stringWriter.toString()
        }
    }

    override val view: View
        get() = mapView

    /**
     * Holds every marker added, even those added while no style was available. addMarker keeps
     * tags unique by replacing an existing marker with the same tag.
     */
    override val markers = mutableListOf<StdMapMarker>()

    /**
     * The first marker layer. Useful for adding polylines in-between layers.
     */
    private var firstMarkerLayer: String? = null

    /**
     * The type of the markers of each marker source added, by source ID. refreshMarkers rewrites
     * each of these sources.
     */
    private val markerSourceTypes = mutableMapOf<String, String?>()

    /**
     * Overwritten in init before the first style load. setMapThemeStyle compares against these
     * values to skip redundant reloads.
     */
    override var theme = StdMapTheme.LIGHT

    override var style = StdMapStyle.STANDARD

    override var cameraParameters: StdMapCameraParameters
        get() {
            // The camera state converts to CameraOptions whose fields are nullable. If the center
            // or any of bearing, pitch and zoom is missing, an INVALID target is returned with
            // default values for the rest.
            val cameraPosition = mapView.getMapboxMap().cameraState
            return cameraPosition.toCameraOptions().run {
                when {
                    center == null -> StdMapCameraParameters(
                            GeoLocation.INVALID)
                    bearing == null || pitch == null || zoom == null -> StdMapCameraParameters(
                            GeoLocation.INVALID)
                    else -> StdMapCameraParameters(
                            GeoLocation(center!!.latitude(), center!!.longitude()),
                            zoom!!.toFloat(),
                            bearing!!.toFloat(),
                            pitch!!.toFloat())
                }
            }
        }
        set(value) {
            // The setter always jumps without animation. animateCamera builds the same options but
            // flies to them.
            val cameraOptions = CameraOptions.Builder()
                    .center(value.target.asMapboxPoint)
                    .zoom(value.zoom.toDouble())
                    .bearing(value.bearing.toDouble())
                    .pitch(value.pitch.toDouble())
                    .build()
            updateCamera(cameraOptions, false)
        }

    /**
     * The logo, attribution and scale bar toggles delegate straight to the matching Mapbox plugins
     * on the view.
     */
    override var logoEnabled: Boolean
        get() = mapView.logo.enabled
        set(value) {
            mapView.logo.enabled = value
        }

    override var attributionEnabled: Boolean
        get() = mapView.attribution.enabled
        set(value) {
            mapView.attribution.enabled = value
        }

    override var scaleBarEnabled: Boolean
        get() = mapView.scalebar.enabled
        set(value) {
            mapView.scalebar.enabled = value
        }

    init {
        // Theme and style must be assigned before the style load that follows, because the
        // mapboxStyleUri getter reads them.
        this.theme = theme
        this.style = style

        // Load the correct style
        mapView.getMapboxMap().loadStyleUri(mapboxStyleUri)

        // Register interfaces
        mapView.getMapboxMap().getStyle {
            // The getStyle callback fires once the style is loaded. Exceptions thrown by the
            // handler are logged and reported to analytics, so they do not propagate into the map
            // callback.
            try {
                eventHandler.onMapReady()
            } catch (e: Throwable) {
                Log.e(TAG, "init exception", e)
                StdAnalyticsManager.trackError(e, null)
            }
        }
        mapView.getMapboxMap().addOnMapIdleListener {
            eventHandler.onIdle()
        }
        mapView.getMapboxMap().addOnMapClickListener {
            // queryRenderedFeatures works in screen pixels, so the clicked coordinate is converted
            // first. The layers queried are the untyped one plus one per distinct marker type. For
            // example, types "bus", "bus" and "stop" give markers-layer, markers-layer-bus and
            // markers-layer-stop.
            val queryGeometry = mapView.getMapboxMap().pixelForCoordinate(it)

            // Fetch all of the features of the untyped markers layer and of the current markers'
            // typed layers
            mapView.getMapboxMap().queryRenderedFeatures(
                    RenderedQueryGeometry(queryGeometry),
                    RenderedQueryOptions(listOf(MARKERS_LAYER_ID) +
                            markers.map { marker -> "$MARKERS_LAYER_ID-${marker.type}" }.distinct(), null)
            ) { expected ->
                handleMarkerQuery(it, expected)
            }
            // The query result arrives later in a callback, but the click is reported as handled
            // at once. Mapbox then does not pass this click to other click listeners.
            true
        }
        mapView.getMapboxMap().addOnMoveListener(object : OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {
                eventHandler.onMoveBegan()
            }

            override fun onMove(detector: MoveGestureDetector): Boolean {
                // The handler's return value is passed back to Mapbox; returning true consumes the
                // move, so the map itself does not pan.
                return eventHandler.onMove(detector.lastDistanceX, detector.lastDistanceY)
            }

            override fun onMoveEnd(detector: MoveGestureDetector) {
                eventHandler.onMoveEnd()
            }
        })


    }

    override fun setMapThemeStyle(theme: StdMapTheme, style: StdMapStyle) {
        if (this.theme == theme && this.style == style) {
            return // Do nothing
        }
        // Snapshots are taken because replaying mutates both lists. addStdMapPath appends to
        // stdMapPaths, and addMarker removes and re-appends each marker, which would break
        // iteration over the live lists.
        val currentPaths = stdMapPaths.toList()
        val currentMarkers = markers.toList()
        this.theme = theme
        this.style = style
        // Load the correct style
        mapView.getMapboxMap().loadStyleUri(mapboxStyleUri, Style.OnStyleLoaded { updatedStyle ->
            // Style changed, re-add the cached paths and markers
            Log.d(TAG, "setMapThemeStyle set style to " + updatedStyle.styleURI)
            // The new style has none of the old marker layers. Keeping the old name would make
            // addPolylineLayer call addLayerBelow on a layer that does not exist.
            firstMarkerLayer = null
            // Paths are re-added before markers. While firstMarkerLayer is still null, polylines
            // are appended, and the marker layers added afterwards sit above them. addStdMapPath
            // caches each path again, so the cache is emptied first instead of doubled.
            stdMapPaths.clear()
            currentPaths.forEach { path ->
                addStdMapPath(path)
            }
            // Each marker is still in the list, so addMarker removes it and appends it again.
            // After the loop the markers are back in their original order. For example, [a, b]
            // becomes [b, a] and then [a, b].
            currentMarkers.forEach {
                addMarker(it)
            }
        })
    }

    /**
     * Unlike the cameraParameters setter, this always animates with flyTo.
     */
    override fun animateCamera(mapCameraParameters: StdMapCameraParameters) {
        val cameraOptions = CameraOptions.Builder()
                .center(mapCameraParameters.target.asMapboxPoint)
                .zoom(mapCameraParameters.zoom.toDouble())
                .bearing(mapCameraParameters.bearing.toDouble())
                .pitch(mapCameraParameters.pitch.toDouble())
                .build()
        updateCamera(cameraOptions, true)
    }

    /**
     * A null field keeps the current camera value, while the target is always applied. For
     * example, zoom = null and bearing = 30 keeps the present zoom and turns the bearing to 30.
     */
    override fun updateCamera(updater: StdMapCameraParameters.Update, animated: Boolean) {
        val current = mapView.getMapboxMap().cameraState.toCameraOptions()
        val cameraOptions = CameraOptions.Builder()
                .center(updater.target.asMapboxPoint)
                .zoom(updater.zoom?.toDouble() ?: current.zoom)
                .bearing(updater.bearing?.toDouble() ?: current.bearing)
                .pitch(updater.pitch?.toDouble() ?: current.pitch)
                .build()
        updateCamera(cameraOptions, animated)
    }

    /**
     * Mapbox computes a camera that fits the bounds inside the viewport reduced by the insets.
     */
    override fun showBoundedArea(bounds: GeoLocationBounds, animated: Boolean, insets: Insets) {
        val coordinateBounds = CoordinateBounds(
                bounds.southWest.asMapboxPoint, // Southwest
                bounds.northEast.asMapboxPoint) // NorthEast

        // EdgeInsets takes top, left, bottom, right in that order, so the arguments are mapped one
        // by one from the Insets fields.
        val edgeInsets = EdgeInsets(insets.top.toDouble(), // top
                insets.left.toDouble(), // left
                insets.bottom.toDouble(), // bottom
                insets.right.toDouble()) // right

        // Get a CameraOptions given the coordinate bounds and padding
        val cameraOptions = mapView.getMapboxMap().cameraForCoordinateBounds(coordinateBounds, edgeInsets)

        // Move the camera
        updateCamera(cameraOptions, animated)
    }

    /**
     * flyTo runs an animated transition through the camera animation plugin; setCamera applies the
     * options immediately.
     */
    private fun updateCamera(cameraOptions: CameraOptions, animated: Boolean) {
        if (animated) {
            mapView.getMapboxMap().flyTo(cameraOptions)
        } else {
            mapView.getMapboxMap().setCamera(cameraOptions)
        }
    }

    /**
     * Acts as an update by tag: the list change happens even if no style is loaded. In that case
     * the style work is skipped and only an error is logged.
     */
    override fun addMarker(marker: StdMapMarker) {
        Log.v(TAG, "addMarker")

        // Check if the map already has a marker with the same tag
        markers.firstOrNull { it.tag == marker.tag }?.apply {

            // Remove the previous marker (similar to updating)
            markers.remove(this)
            Log.d(TAG, "addMarker removed previous marker with tag ${marker.tag}")
        }
        markers.add(marker)

        // Add all of the images to the style
        mapView.getMapboxMap().getStyle()?.apply {

            // A null type uses the plain IDs. For example, type "bus" gives source
            // "markers-source-bus", and type null gives "markers-source".
            val sourceId = if (marker.type != null) {
                "$MARKERS_SOURCE_ID-${marker.type}"
            } else {
                MARKERS_SOURCE_ID
            }

            val layerId = if (marker.type != null) {
                "$MARKERS_LAYER_ID-${marker.type}"
            } else {
                MARKERS_LAYER_ID
            }

            // Ensure the markers layer exists
            addMarkerLayer(this, layerId, sourceId)
            // Records the type behind this source so refreshMarkers can later rewrite it with the
            // right subset.
            markerSourceTypes[sourceId] = marker.type

            // The first marker layer becomes the anchor for polylines. Later marker layers are
            // appended above it, so polylines added afterwards sit beneath all marker layers.
            if (firstMarkerLayer == null) {
                firstMarkerLayer = layerId
            }

            // Add the marker images
            for (currentMarker in markers) {
                // All markers are checked, not only the new one, and an image is added only when
                // its ID is missing. So markers sharing an imageId use the first bitmap added
                // under it. Markers with a null icon add no image.
                if (getStyleImage(currentMarker.imageId) == null) {
                    currentMarker.icon?.apply {
                        addImage(currentMarker.imageId, this.toBitmap())
                    }
                }
            }

            val markerSource = getSource(sourceId) as? GeoJsonSource
            // The filter compares types with ==, so null-typed markers are grouped together into
            // the untyped source.
            val markersOfType = createMarkerGeoJsonString(markers.filter { it.type == marker.type })
            // When the source exists, its data is replaced in place with the markers of this
            // marker's type. A new source is added only when none is found under sourceId.
            if (markerSource == null || markerSource.data(markersOfType) == null) {
                // We do not have a marker source so create one
                addSource(GeoJsonSource.Builder(sourceId)
                        .data(markersOfType)
                        .build())
            }
        } ?: Log.e(TAG, "addMarker could not get style")
    }

    /**
     * Removal is by equality, not by tag as in addMarker. Every recorded marker source is then
     * rewritten, not just the one holding this marker.
     */
    override fun removeMarker(marker: StdMapMarker) {
        Log.v(TAG, "removeMarker")
        val removed = markers.remove(marker)
        if (removed) {
            // Refresh the marker sources
            refreshMarkers()
        } else {
            Log.w(TAG, "removeMarker marker tagged " + marker.tag + " was not found")
        }
    }

    /**
     * Tags are unique in the list because addMarker replaces an existing marker with the same tag.
     */
    override fun findMarker(tag: String): StdMapMarker? {
        return markers.firstOrNull { it.tag == tag }
    }

    /**
     * The sources are emptied, but marker layers and style images stay in the style.
     */
    override fun removeAllMarkers() {
        Log.v(TAG, "removeAllMarkers")
        markers.clear()

        // Refresh the marker sources
        refreshMarkers()
    }

    /**
     * The safe cast skips sources that the current style does not contain, such as sources
     * recorded before a style reload that have not been re-added yet.
     */
    override fun refreshMarkers() {
        Log.v(TAG, "refreshMarkers")
        mapView.getMapboxMap().getStyle()?.apply {
            // Each marker source, untyped and typed, is rewritten with the markers of its own type,
            // so a source whose last marker was removed is emptied.
            markerSourceTypes.forEach { (sourceId, type) ->
                val markerSource = getSource(sourceId) as? GeoJsonSource
                markerSource?.apply {
                    data(createMarkerGeoJsonString(markers.filter { it.type == type }))
                }
            }
        } ?: Log.e(TAG, "refreshMarkers could not get style")
    }

    /**
     * Cached paths are replayed into the new style by setMapThemeStyle.
     */
    override val stdMapPaths = mutableListOf<StdMapPath>()

    override fun addStdMapPath(stdMapPath: StdMapPath) {
        // A path without a mapId is neither cached nor drawn, since its source and layer IDs are
        // derived from the mapId.
        val id = stdMapPath.mapId ?: run {
            Log.e(TAG, "addPolyline no pathId")
            return
        }
        val locations = stdMapPath.locations
        if (locations.size < 2) {
            Log.e(TAG, "addPolyline cannot add polyline with size of ${locations.size}")
        }
        // Add the polyline to the cached paths
        stdMapPaths.add(stdMapPath)
        mapView.getMapboxMap().getStyle()?.apply {
            // Add the polyline to the map
            val sourceId = "$POLYLINE_SOURCE_ID_PREFIX-$id"
            val layerId = "$POLYLINE_LAYER_ID_PREFIX-$id"
            // A layer is created only once per mapId. A later path with the same mapId therefore
            // keeps the first path's color and width.
            addPolylineLayer(this, layerId, sourceId, stdMapPath.color, stdMapPath.width)
            val points = mutableListOf<Point>()
            for (location in locations) {
                // For example, a location at latitude 52.5 and longitude 13.4 becomes
                // Point.fromLngLat(13.4, 52.5).
                val point = Point.fromLngLat(location.lonDeg, location.latDeg)
                points.add(point)
            }
            Log.v(TAG, "addPolyline set polyline with ${locations.size} locations, tag: " +
                    "${id} as source for $sourceId")
            val lngLatLinePath = LineString.fromLngLats(points).toJson()
            // Update the source
            val polySource = getSource(sourceId) as? GeoJsonSource
            // data() replaces the data of an existing source. A new source is added only when the
            // cast finds no GeoJsonSource under sourceId.
            if (polySource?.data(lngLatLinePath) == null) {
                addSource(GeoJsonSource.Builder(sourceId).data(lngLatLinePath).build())
            }
        } ?: Log.e(TAG, "addPolyline could not get style")
    }

    /**
     * Only the first equal entry is removed, so any duplicate entries of the same path stay
     * cached.
     */
    override fun removeStdMapPath(stdMapPath: StdMapPath) {
        Log.v(TAG, "removeStdMapPath")
        stdMapPaths.remove(stdMapPath)
        // Emptying the source takes the line off the map; the layer stays for a later path with
        // the same mapId. A path already added in its place under that mapId keeps its line.
        if (stdMapPaths.none { it.mapId == stdMapPath.mapId }) {
            val polySource = mapView.getMapboxMap().getStyle()
                    ?.getSource("$POLYLINE_SOURCE_ID_PREFIX-${stdMapPath.mapId}") as? GeoJsonSource
            polySource?.data(LineString.fromLngLats(emptyList()).toJson())
        }
    }

    override fun takeSnapshot(context: Context, width: Float, height: Float,
                              snapshotCallback: StdMapSnapshotCallback) {
        Log.e(TAG, "takeSnapshot Please use StdMapboxSnapshotter instead")
    }

    /**
     * Handles a mapbox query.
     */
    private fun handleMarkerQuery(point: Point, expected: Expected<String, List<QueriedFeature>>) {
        // If the query fails, expected.value is null and nothing is reported, not even a location
        // click.
        expected.value?.let { queriedFeatures ->
            var handled = false
            // Only the first queried feature is considered. A tag no longer in markers, for
            // example after removal, falls through to a location click.
            queriedFeatures.firstOrNull()?.apply {
                feature?.apply {
                    val tag = getStringProperty(TAG_PROPERTY_KEY)
                    if (tag != null) {
                        val marker = markers.firstOrNull { it.tag == tag }
                        if (marker != null) {
                            // A marker was selected, notify the event handler
                            handled = true
                            eventHandler.onMarkerClicked(marker)
                        }
                    }
                }
            }
            if (!handled) {
                // No marker was clicked, notify the event handler of the location instead
                eventHandler.onLocationClicked(point.asGeoLocation)
            }
        }
    }

    override var gesturesEnabled: Boolean
        get() {
            // In this getter and the others below, a missing gestures manager or detector reads as
            // false, and the matching setter then does nothing.
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            if (gesturesManager == null) {
                return false
            } else {
                val standardGestureDetector = gesturesManager.standardGestureDetector
                if (standardGestureDetector == null) {
                    return false
                } else {
                    return standardGestureDetector.isEnabled
                }
            }
        }
        set(enabled) {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            val standardGestureDetector = if (gesturesManager == null) {
                null
            } else {
                gesturesManager.standardGestureDetector
            }
            standardGestureDetector?.isEnabled = enabled
        }

    override var moveGesturesEnabled: Boolean
        get() {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            if (gesturesManager == null) {
                return false
            } else {
                val moveGestureDetector = gesturesManager.moveGestureDetector
                if (moveGestureDetector == null) {
                    return false
                } else {
                    return moveGestureDetector.isEnabled
                }
            }
        }
        set(enabled) {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            val moveGestureDetector = if (gesturesManager == null) {
                null
            } else {
                gesturesManager.moveGestureDetector
            }
            moveGestureDetector?.isEnabled = enabled
        }

    override var rotateGesturesEnabled: Boolean
        get() {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            if (gesturesManager == null) {
                return false
            } else {
                val rotateGestureDetector = gesturesManager.rotateGestureDetector
                if (rotateGestureDetector == null) {
                    return false
                } else {
                    return rotateGestureDetector.isEnabled
                }
            }
        }
        set(enabled) {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            val rotateGestureDetector = if (gesturesManager == null) {
                null
            } else {
                gesturesManager.rotateGestureDetector
            }
            rotateGestureDetector?.isEnabled = enabled
        }

    override var tiltGesturesEnabled: Boolean
        get() {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            if (gesturesManager == null) {
                return false
            } else {
                // Tilt is controlled through the shove detector, the two-finger vertical drag.
                val shoveGestureDetector = gesturesManager.shoveGestureDetector
                if (shoveGestureDetector == null) {
                    return false
                } else {
                    return shoveGestureDetector.isEnabled
                }
            }
        }
        set(enabled) {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            val shoveGestureDetector = if (gesturesManager == null) {
                null
            } else {
                gesturesManager.shoveGestureDetector
            }
            shoveGestureDetector?.isEnabled = enabled
        }

    override var zoomGesturesEnabled: Boolean
        get() {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            if (gesturesManager == null) {
                return false
            } else {
                // Zoom is controlled through the standard scale detector, the pinch gesture.
                val standardScaleGestureDetector = gesturesManager.standardScaleGestureDetector
                if (standardScaleGestureDetector == null) {
                    return false
                } else {
                    return standardScaleGestureDetector.isEnabled
                }
            }
        }
        set(enabled) {
            val gesturesManager = mapView.getMapboxMap().getGesturesManager()
            val standardScaleGestureDetector = if (gesturesManager == null) {
                null
            } else {
                gesturesManager.standardScaleGestureDetector
            }
            standardScaleGestureDetector?.isEnabled = enabled
        }

    /**
     * Gets the mapstyle as a mapbox style URI.
     */
    private val mapboxStyleUri: String
        get() = StdMapboxInterface.mapboxStyleUri(theme, style)

    /**
     * Internal method to add a polyline layer to the current mapboxMap.
     */
    private fun addPolylineLayer(mapStyle: Style, layerId: String, sourceId: String, color: Int, width: Double) {
        // Returning early makes this idempotent: an existing layer keeps its original source,
        // color and width.
        if (mapStyle.getLayer(layerId) != null) {
            return
        }
        val polylineLayer = lineLayer(layerId, sourceId) {
            // Enable round cap and joints for smooth line rendering
            lineCap(LineCap.ROUND)
            lineJoin(LineJoin.ROUND)
            lineColor(color)
            lineWidth(width)
        }
        // The property is copied to a local so Kotlin can smart-cast it to non-null. A mutable
        // property cannot be smart-cast.
        val firstMarkerLayer = firstMarkerLayer
        if (firstMarkerLayer != null) {
            mapStyle.addLayerBelow(polylineLayer, firstMarkerLayer)
        } else {
            mapStyle.addLayer(polylineLayer)
        }
        Log.v(TAG, "addPolylineLayer added layer ID: $layerId, source ID: $sourceId")
    }

    /**
     * Internal method to add marker layers to the current mapboxMap.
     */
    private fun addMarkerLayer(mapStyle: Style, layerId: String, sourceId: String) {
        if (mapStyle.getLayer(layerId) != null) {
            return
        }
        val markerLayer = symbolLayer(layerId, sourceId) {
            // The "{image-id}" token pattern substitutes each feature's image-id property as the
            // icon name. This name must match the ID used with addImage in addMarker.
            iconImage("{${IMAGE_ID_PROPERTY_KEY}}")
            iconAnchor(Expression.get(IMAGE_ANCHOR_PROPERTY_KEY))
        }

        Log.v(TAG, "addMarkerLayer added layer ID:$layerId source ID:$sourceId")
        // Marker layers are always appended on top, which keeps them above polylines inserted
        // below firstMarkerLayer.
        mapStyle.addLayer(markerLayer)
    }

}

/**
 * The location as a Mapbox point, longitude first.
 */
val GeoLocation.asMapboxPoint: Point
    get() = Point.fromLngLat(lonDeg, latDeg)

/**
 * The Mapbox point as a location.
 */
val Point.asGeoLocation: GeoLocation
    get() = GeoLocation(latitude(), longitude())
