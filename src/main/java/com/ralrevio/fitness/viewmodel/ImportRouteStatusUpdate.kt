/*
 * Publishes the result of a route-import lookup. When endLatLon holds a coordinate, it sets the
 * import-from-map status with a static map image URL and the location. Otherwise it sets the
 * default failed status.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFromMap
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.support.managers.StdApp
import kotlin.jvm.internal.Ref

internal class ImportRouteStatusUpdate(
    private val endLatLon: Ref.ObjectRef<GeoLocation?>,
    private val model: WFUniversalLinkHandlerViewModel,
    private val context: Context
) {

    operator fun invoke() {
        // Builds a 400x400 static map centred on the point at zoom 13, with a GeoJSON point
        // marker. Longitude comes first in both places. The result is null when no location was
        // found.
        val mapUrl = endLatLon.element?.let {
            "https://api.mapbox.com/styles/v1/mapbox/streets-v12/static/geojson(%7B%22type%22%3A%22Point%22%2C%22coordinates%22%3A%5B${it.lonDeg}%2C${it.latDeg}%5D%7D)/${it.lonDeg},${it.latDeg},13,0,0/400x400?access_token=${
                StdApp.getContext().getString(
                    R.string.mapbox_access_token
                )
            }"
        }

        // With no location, mapUrl?.isEmpty() is null rather than false, so that case also takes
        // the failed branch.
        if (mapUrl?.isEmpty() == false) {
            // mapUrl is only non-null when it was built from a non-null endLatLon.element, and the
            // assertion below relies on this.
            model._status.value = WFUniversalLinkProcessStatus(
                state = WFUniversalLinkProcessState.IMPORT_ROUTE_FROM_MAP,
                title = context.getString(R.string.settings_navigate_on_elemnt_q),
                description = context.getString(R.string.settings_navigate_on_elemnt_desc),
                data = WFUniversalLinkDataRouteImportFromMap(
                    mapUrl,
                    endLatLon.element!!
                )
            )
        } else {
            model.setFailedStatus(
                WFUniversalLinkHandlerViewModel.defaultFailedStatusTitle(context),
                WFUniversalLinkHandlerViewModel.defaultFailedStatusDesc(context)
            )
        }
    }
}
