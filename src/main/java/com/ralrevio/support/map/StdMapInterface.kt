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
    fun getView(): View

    /**
     * Returns this map's style
     */
    fun getStyle(): StdMapStyle

    /**
     * Returns this map's theme
     */
    fun getTheme(): StdMapTheme

    /**
     * Returns this map's event handler.
     * handle map view triggered events for external callbacks
     */
    fun getEventHandler(): StdMapEventHandler

    /**
     * Returns the map's current camera parameters
     */
    fun getCameraParameters(): StdMapCameraParameters

    /**
     * Sets the map's camera parameters
     */
    fun setCameraParameters(cameraParameters: StdMapCameraParameters)

    /**
     * Returns the marker instance that matches the given tag [String], or null if no match is found.
     * @param tag a [String] unique identifier to find a marker.
     */
    fun findMarker(tag: String): StdMapMarker?

    /**
     * Returns a mutable list of all of the markers added.
     */
    fun getMarkers(): MutableList<StdMapMarker>

    /**
     * Returns a mutable list of all of the path added.
     */
    fun getStdMapPaths(): MutableList<StdMapPath>

    /**
     * Enable or disable attributions collapsibility.
     */
    fun setAttributionEnabled(enabled: Boolean)

    /**
     * Returns true if attributions collapsibility is enabled
     */
    fun getAttributionEnabled(): Boolean

    /**
     * Enable or disable the map logo. Note: Only the bottom left corner is guaranteed to remain free of views.
     */
    fun setLogoEnabled(enabled: Boolean)

    /**
     * Returns whether the map's logo is visible and clickable or not
     */
    fun getLogoEnabled(): Boolean

    /**
     * Enable or disable the map's scale when zooming.
     */
    fun setScaleBarEnabled(enable: Boolean)

    /**
     * Returns whether the map's scale when zooming is visible or not
     */
    fun getScaleBarEnabled(): Boolean

    /**
     * Setting all the gestures to be enabled or disabled.
     */
    fun setGesturesEnabled(enabled: Boolean)

    /**
     * Setting all move gestures to be enabled or disabled.
     */
    fun setMoveGesturesEnabled(enabled: Boolean)

    /**
     * Setting all rotate gestures to be enabled or disabled.
     */
    fun setRotateGesturesEnabled(enabled: Boolean)

    /**
     * Setting all zoom gestures to be enabled or disabled.
     */
    fun setZoomGesturesEnabled(enabled: Boolean)

    /**
     * Setting all tilt gestures to be enabled or disabled.
     */
    fun setTiltGesturesEnabled(enabled: Boolean)

    /**
     * Returns true if all gestures are enabled, false otherwise
     */
    fun getGesturesEnabled(): Boolean

    /**
     * Returns true if all move gestures are enabled, false otherwise
     */
    fun getMoveGesturesEnabled(): Boolean

    /**
     * Returns true if all rotate gestures are enabled, false otherwise
     */
    fun getRotateGesturesEnabled(): Boolean

    /**
     * Returns true if all zoom gestures are enabled, false otherwise
     */
    fun getZoomGesturesEnabled(): Boolean

    /**
     * Returns true if all tilt gestures are enabled, false otherwise
     */
    fun getTiltGesturesEnabled(): Boolean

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
