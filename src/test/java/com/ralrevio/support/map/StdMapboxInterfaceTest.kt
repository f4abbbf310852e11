package com.ralrevio.support.map

import android.os.Looper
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

    private val eventHandler = object : StdMapEventHandler {
        override fun onIdle() {}
        override fun onMoveBegan() {}
        override fun onMoveEnd() {}
        override fun onMove(deltaX: Float, deltaY: Float) = false
        override fun onLocationClicked(location: GeoLocation) {}
        override fun onMarkerClicked(marker: StdMapMarker) {}
        override fun onMapReady() {}
    }

    private fun path(mapId: String, points: Int): StdMapPath {
        val builder = StdMapPath.Builder()
        repeat(points) { builder.add(51.0 + it * 0.001, -1.0) }
        return builder.build()!!.apply { setMapId(mapId) }
    }

    /** A removed path's line leaves the map; a path already drawn in its place under the same id keeps its line. */
    @Test
    fun removedPathLeavesTheMap() {
        val map = StdMapboxInterface.create(RuntimeEnvironment.getApplication(), StdMapTheme.LIGHT, StdMapStyle.STANDARD, eventHandler)
        shadowOf(Looper.getMainLooper()).idle()
        val style = (map.view as MapView).getMapboxMap().getStyle()!!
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
        map.setMapThemeStyle(StdMapTheme.LIGHT, StdMapStyle.SATELLITE)
        shadowOf(Looper.getMainLooper()).idle()
        map.setMapThemeStyle(StdMapTheme.LIGHT, StdMapStyle.STANDARD)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(route), map.stdMapPaths)
    }
}
