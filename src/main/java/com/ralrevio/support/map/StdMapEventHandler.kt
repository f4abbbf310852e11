package com.ralrevio.support.map

import com.ralrevio.common.datatypes.GeoLocation

/**
 * Callback interface for Map View triggered event.
 */
interface StdMapEventHandler {

    /** Called when this map view's camera becomes idle after some movement  */
    fun onIdle()

    /** Called when this map view's camera begins moving  */
    fun onMoveBegan()

    /** Called when this map view has completed *move* gestures  */
    fun onMoveEnd()

    /** Called when this map view position has been translated by the given amount.  */
    fun onMove(deltaX: Float, deltaY: Float): Boolean

    /** Called when this map view has been touched at the given latitude/longitude location.  */
    fun onLocationClicked(location: GeoLocation)

    /** Called when the given marker instance is clicked.  */
    fun onMarkerClicked(marker: StdMapMarker)

    /** Called once the map is ready to use. Any interaction with the map before this will be ignored.  */
    fun onMapReady()
}
