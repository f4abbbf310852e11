package com.ralrevio.support.map

import android.content.Context
import android.view.View

import androidx.core.graphics.Insets

import com.ralrevio.common.datatypes.GeoLocationBounds

/** Main method interface of wf map implementations. */
interface StdMapInterface {

    /**
     * Returns this map's return view
     */
    val view: View

    /**
     * Returns this map's style
     */
    val style: StdMapStyle

    /**
     * Returns this map's theme
     */
    val theme: StdMapTheme

    /**
     * Returns this map's event handler.
     * handle map view triggered events for external callbacks
     */
    val eventHandler: StdMapEventHandler

    /**
     * Returns the map's current camera parameters
     */
    var cameraParameters: StdMapCameraParameters


    /**
     * Returns the marker instance that matches the given tag [String], or null if no match is found.
     * @param tag a [String] unique identifier to find a marker.
     */
    fun findMarker(tag: String): StdMapMarker?

    /**
     * Returns a mutable list of all of the markers added.
     */
    val markers: MutableList<StdMapMarker>

    /**
     * Returns a mutable list of all of the path added.
     */
    val stdMapPaths: MutableList<StdMapPath>


    /**
     * Returns true if attributions collapsibility is enabled
     */
    var attributionEnabled: Boolean


    /**
     * Returns whether the map's logo is visible and clickable or not
     */
    var logoEnabled: Boolean


    /**
     * Returns whether the map's scale when zooming is visible or not
     */
    var scaleBarEnabled: Boolean






    /**
     * Returns true if all gestures are enabled, false otherwise
     */
    var gesturesEnabled: Boolean

    /**
     * Returns true if all move gestures are enabled, false otherwise
     */
    var moveGesturesEnabled: Boolean

    /**
     * Returns true if all rotate gestures are enabled, false otherwise
     */
    var rotateGesturesEnabled: Boolean

    /**
     * Returns true if all zoom gestures are enabled, false otherwise
     */
    var zoomGesturesEnabled: Boolean

    /**
     * Returns true if all tilt gestures are enabled, false otherwise
     */
    var tiltGesturesEnabled: Boolean

    /**
     * Returns the maximized area possible fitting inside of the provided bounds.
     * @param bounds the area to fit inside of the screen view
     * @param animated whether to be animated or not
     * @param insets optional padding value in pixels for the top, bottom, start and end.
     */
    fun showBoundedArea(bounds: GeoLocationBounds, animated: Boolean, insets: Insets = Insets.NONE)

    /**
     * Moves the camera of the map based on the given [StdMapCameraParameters.Update].
     * @param updater a [StdMapCameraParameters.Update] holding new camera parameters.
     * @param animated whether the camera's update must be animated or not.
     */
    fun updateCamera(updater: StdMapCameraParameters.Update, animated: Boolean)

    /**
     * Moves the camera based on the given [StdMapCameraParameters].
     * @param mapCameraParameters a [StdMapCameraParameters] object holding new camera parameters.
     */
    fun animateCamera(mapCameraParameters: StdMapCameraParameters)

    /***
     * Sets the different themes and styles of map style object.
     *
     * @param theme a [StdMapTheme] value (i.e [StdMapTheme.LIGHT]).
     * @param style a [StdMapStyle] value (i.e [StdMapStyle.SATELLITE]).
     */
    fun setMapThemeStyle(theme: StdMapTheme, style: StdMapStyle)

    /**
     * Adds the marker represented by the given [StdMapMarker] to the map
     * @param marker a [StdMapMarker] object
     */
    fun addMarker(marker: StdMapMarker)

    /**
     * Refreshes any marker views that have heavily modified since their first creation.
     */
    fun refreshMarkers()

    /**
     * Removes the marker provided from the map.
     * @param marker a [StdMapMarker] to be removed.
     */
    fun removeMarker(marker: StdMapMarker)

    /**
     * Removes all markers from the map.
     */
    fun removeAllMarkers()

    /**
     * Adds a [StdMapPath] reference to the map view
     * @param stdMapPath a [StdMapPath]
     */
    fun addStdMapPath(stdMapPath: StdMapPath)

    /**
     * Removes a [StdMapPath] reference from the map.
     * @param stdMapPath a [StdMapPath]
     */
    fun removeStdMapPath(stdMapPath: StdMapPath)

    /**
     * Takes a snapshot of the current map surface.
     * @param context the application context
     * @param width Width of the snapshot
     * @param height Height of the snapshot
     * @param snapshotCallback callback for this map view when snapshot is ready
     */
    fun takeSnapshot(context: Context, width: Float, height: Float, snapshotCallback: StdMapSnapshotCallback)
}
