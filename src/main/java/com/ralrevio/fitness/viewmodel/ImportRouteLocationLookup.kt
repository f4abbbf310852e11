/*
 * Resolves a shared location text to a coordinate and stores it in the shared endLatLon holder. A
 * text starting with https is fetched as HTML through the model and searched in three steps, and
 * each later step runs only if the holder is still null. Other text is geocoded from split parts.
 * When no page comes back, it sets the failed status on the main thread.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.utils.WFGeocoder
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ImportRouteLocationLookup(
    private val locationText: String,
    private val model: WFUniversalLinkHandlerViewModel,
    private val endLatLon: Ref.ObjectRef<GeoLocation?>,
    private val context: Context
) {

    suspend operator fun invoke() {
        if (locationText.startsWith("https")) {
            val html = model.fetchHtml(locationText)
            if (html != null) {
                // Takes the first match only, and both numbers need a decimal point. For
                // "@52.5,13.4" the group splits on the comma into latitude 52.5 and longitude
                // 13.4.
                endLatLon.element = "@(-?\\d+\\.\\d+,-?\\d+\\.\\d+)".toRegex().find(html)?.let {
                    Log.d("WFUniversalLinkHandlerViewModel", "parseLocation match1", it)
                    it.groupValues[1].split(",").let{ (lat, lon) ->  GeoLocation(lat.toDouble(), lon.toDouble()) }
                }
                if (endLatLon.element == null) {
                    // This is the same pair with the comma encoded as %2C, so
                    // "markers=52.5%2C13.4" gives 52.5 and 13.4.
                    endLatLon.element = "markers=(-?\\d+\\.\\d+%2C-?\\d+\\.\\d+)".toRegex().find(html)?.let {
                        Log.d("WFUniversalLinkHandlerViewModel", "parseLocation match2", it)
                        it.groupValues[1].split("%2C").let{ (lat, lon) ->  GeoLocation(lat.toDouble(), lon.toDouble()) }
                    }
                }
                // No coordinates in the page: geocode the query of the embedded maps link
                if (endLatLon.element == null) {
                    "value=\"https://maps\\.google\\.com/maps\\?q=[^&]+".toRegex().find(html)
                        ?.let {
                            "q=([^&]+)".toRegex().find(it.groupValues[0])?.let {
                                // Turns + into spaces before percent-decoding, so
                                // "Main+St%2C+Berlin" becomes "Main St, Berlin".
                                val decodedStr = URLDecoder.decode(
                                    it.groupValues[1].replace(
                                        "+",
                                        " "
                                    ), StandardCharsets.UTF_8.toString()
                                );
                                // Keeps only the first geocoder result, so an empty result leaves
                                // the holder null.
                                endLatLon.element =
                                    WFGeocoder.geocode(context, decodedStr).firstOrNull()
                            }
                        }
                }
            } else {
                // Without a page the holder is left unchanged. After a one-second delay, the
                // failed status is set on the main dispatcher.
                Log.e("WFUniversalLinkHandlerViewModel", "parseLocation no html")
                delay(1000)
                withContext(Dispatchers.Main) {
                    ImportRouteFailedStatusOnMain(model, context).invoke()
                }
            }
        } else {
            // Plain-text share: the third part after splitting on "From | to | via" is geocoded,
            // otherwise the second line
            locationText.split("From | to | via".toRegex())
                .dropLastWhile { it.isEmpty() }.let {
                    when {
                        // For example, "Route From Home to Park" splits into "Route ", "Home" and
                        // "Park", so "Park" is geocoded.
                        it.size >= 3 -> {
                            endLatLon.element =
                                WFGeocoder.geocode(context, it[2]).firstOrNull()
                        }

                        else -> {
                            // When the text has fewer than three parts, the second line is used
                            // instead. Fewer than two lines leaves the holder untouched.
                            locationText.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }
                                .let { lines ->
                                    if (lines.size >= 2) {
                                        endLatLon.element =
                                            WFGeocoder.geocode(context, lines[1]).firstOrNull()
                                    }
                                }
                        }
                    }
                }
        }
    }
}
