/*
 * Converts StdLocationManager's last known location into the shared KLocation type, or gives null
 * when there is none.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.kotlin_common.adapter.KLocationAdapter
import com.ralrevio.kotlin_common.datatypes.KLocation
import com.ralrevio.support.location.StdLocationManager

class StdKLocationAdapter : KLocationAdapter {

    override fun getLastKnownLocation(): KLocation? {
        val location = StdLocationManager.get().lastKnownStdLocation ?: return null
        // Elevation stays null when the source has none; otherwise it is converted to Float.
        return KLocation(location.latDeg, location.lonDeg, location.elevationM?.toFloat())
    }

    companion object {
        private const val TAG = "StdKLocationAdapter"
    }
}
