/*
 * Exercises the Mapbox-backed map wrapper under Robolectric. Paths, markers and a style switch are
 * applied through its public methods, and the results are read back from the GeoJSON sources in
 * the Mapbox style or from the wrapper's own path list. Each map is created with a light standard
 * style, and the main looper is idled so the style is ready before drawing. One shared event
 * handler records marker clicks and ignores the other callbacks. Sources are found by name: one
 * polyline source per path map id and one marker source per marker type.
 */
package com.ralrevio.support.map

import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.MotionEvent
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.ralrevio.common.datatypes.GeoLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StdMapboxInterfaceTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private val clickedMarkers = mutableListOf<StdMapMarker>()

    /**
     * Only onMarkerClicked records anything, and onMove answers false for every move.
     */
    private val eventHandler = object : StdMapEventHandler {
        override fun onIdle() {}
        override fun onMoveBegan() {}
        override fun onMoveEnd() {}
        override fun onMove(deltaX: Float, deltaY: Float) = false
        override fun onLocationClicked(location: GeoLocation) {}
        override fun onMarkerClicked(marker: StdMapMarker) {
            clickedMarkers.add(marker)
        }
        override fun onMapReady() {}
    }

    /**
     * Builds a path whose points step north by 0.001 degree from 51.0 at longitude -1.0, so three
     * points give 51.0, 51.001 and 51.002. The map id set on the path names its polyline source.
     */
    private fun path(mapId: String, points: Int): StdMapPath {
        val builder = StdMapPath.Builder()
        repeat(points) { builder.add(51.0 + it * 0.001, -1.0) }
        // The !! fails the test at once if build returns null.
        return builder.build()!!.apply { setMapId(mapId) }
    }

    private fun newMap(): StdMapboxInterface {
        val map = StdMapboxInterface.create(RuntimeEnvironment.getApplication(), StdMapTheme.LIGHT, StdMapStyle.STANDARD, eventHandler)
        // Idling lets the work that create posted to the main looper run, so the style exists when
        // a test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return map
    }

    /**
     * Title equals the tag, the image id is fixed and no drawable is given. Only tag, type and
     * latitude vary between markers.
     */
    private fun marker(markerTag: String, markerType: String, lat: Double) = object : StdMapMarker {
        override val tag = markerTag
        override val title = markerTag
        override val type = markerType
        override val imageId = "pin"
        override val icon: Drawable? = null
        override val location = GeoLocation(lat, -1.0)
        override val anchor = StdMapMarker.Anchor.CENTER
    }

    /**
     * Returns the tag property of each feature in one marker type's source. getStyle()!! fails if
     * the style has not loaded.
     */
    private fun drawnTags(map: StdMapboxInterface, type: String): List<String?> {
        val style = (map.view as MapView).getMapboxMap().getStyle()!!
        // The cast throws if no source with that name exists, so a type's source is expected to
        // stay in the style even when it is empty.
        val data = (style.getSource("markers-source-$type") as GeoJsonSource).data!!
        // The source data is parsed back as a FeatureCollection, so an empty source yields an
        // empty list.
        return FeatureCollection.fromJson(data).features().map { it.getStringProperty("tag") }
    }

    /** A removed path's line leaves the map; a path already drawn in its place under the same id keeps its line. */
    @Test
    fun removedPathLeavesTheMap() {
        val map = StdMapboxInterface.create(RuntimeEnvironment.getApplication(), StdMapTheme.LIGHT, StdMapStyle.STANDARD, eventHandler)
        shadowOf(Looper.getMainLooper()).idle()
        val style = (map.view as MapView).getMapboxMap().getStyle()!!
        // Counts the coordinates of the single line feature in a path's source. single() fails on
        // zero or several features, so a removed path is expected to leave one feature with an
        // empty line, not an empty collection.
        fun drawnPoints(mapId: String): Int {
            val data = (style.getSource("polyline-source-$mapId") as GeoJsonSource).data!!
            return (FeatureCollection.fromJson(data).features().single().geometry() as LineString).coordinates().size
        }

        val route = path("route", 3)
        map.addStdMapPath(route)
        map.removeStdMapPath(route)
        assertEquals(0, drawnPoints("route"))

        val first = path("ride", 2)
        map.addStdMapPath(first)
        // A second path with the same map id is drawn into the same polyline-source-ride source.
        // Removing the first, older object must not clear the newer path's four-point line.
        map.addStdMapPath(path("ride", 4))
        map.removeStdMapPath(first)
        assertEquals(4, drawnPoints("ride"))
    }

    /** Switching the map style draws the paths again without caching each one a second time. */
    @Test
    fun styleSwitchKeepsOneEntryPerPath() {
        val map = StdMapboxInterface.create(RuntimeEnvironment.getApplication(), StdMapTheme.LIGHT, StdMapStyle.STANDARD, eventHandler)
        shadowOf(Looper.getMainLooper()).idle()
        val route = path("route", 3)
        map.addStdMapPath(route)
        // Switches to satellite and back, idling after each switch so the new style loads and the
        // paths are drawn again into it.
        map.setMapThemeStyle(StdMapTheme.LIGHT, StdMapStyle.SATELLITE)
        shadowOf(Looper.getMainLooper()).idle()
        map.setMapThemeStyle(StdMapTheme.LIGHT, StdMapStyle.STANDARD)
        shadowOf(Looper.getMainLooper()).idle()
        // After two style switches, the route must still appear exactly once in the wrapper's path
        // list.
        assertEquals(listOf(route), map.stdMapPaths)
    }

    /** A tap on a marker that has a type reaches the handler as a click on that marker. */
    @Test
    fun tapOnTypedMarkerClicksThatMarker() {
        val map = newMap()
        val start = marker("ride-0", "StartEnd", 51.0)
        map.addMarker(start)
        val mapView = map.view as MapView
        // Converts the marker's coordinate to a screen pixel, so the synthetic touch lands on the
        // marker.
        val at = mapView.getMapboxMap().pixelForCoordinate(start.location.asMapboxPoint)
        // A down and then an up at the same point, both at time zero, form a tap rather than a
        // drag.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.onTouchEvent(MotionEvent.obtain(0L, 0L, action, at.x.toFloat(), at.y.toFloat(), 0))
        }
        assertEquals(listOf<StdMapMarker>(start), clickedMarkers)
    }

    /** Markers of different types are each drawn only in their own type's source. */
    @Test
    fun markersOfEachTypeAreDrawnOnlyInTheirOwnSource() {
        val map = newMap()
        // The two markers have different types and latitudes, and each type's source must hold
        // only its own tag.
        map.addMarker(marker("ride-0", "StartEnd", 51.0))
        map.addMarker(marker("user", "UserMarker", 52.0))
        assertEquals(listOf("ride-0"), drawnTags(map, "StartEnd"))
        assertEquals(listOf("user"), drawnTags(map, "UserMarker"))
    }

    /** A removed typed marker leaves its type's source, also when it was the last of its type. */
    @Test
    fun removedTypedMarkerLeavesTheMap() {
        val map = newMap()
        val user = marker("user", "UserMarker", 52.0)
        map.addMarker(marker("ride-0", "StartEnd", 51.0))
        map.addMarker(user)
        // Removes the only UserMarker marker, leaving its type's source with no features.
        map.removeMarker(user)
        assertEquals(emptyList<String?>(), drawnTags(map, "UserMarker"))
        // Clears the remaining StartEnd marker. Its source must still exist and hold an empty
        // collection, because drawnTags casts it without a null check.
        map.removeAllMarkers()
        assertEquals(emptyList<String?>(), drawnTags(map, "StartEnd"))
    }
}
