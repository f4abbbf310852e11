/*
 * Turns free-text searches into coordinates, and coordinates into an address string, by calling
 * the Mapbox geocoding web service on the calling thread. Both paths build a URL with UrlBuilder,
 * add the token from resources, log the URL with the token masked, run NetRequestJson
 * synchronously and walk the JSON step by step, returning an empty list or null at the first
 * missing piece. Forward search can bias results toward the last known GPS position through a
 * proximity point and a surrounding box.
 */
package com.ralrevio.fitness.utils

import android.content.Context

import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetRequestJson
import com.ralrevio.connector.util.location.GpsConnector
import com.ralrevio.connector.util.net.UrlBuilder
import com.ralrevio.fitness.R

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

object WFGeocoder {

    private const val TAG = "WFGeocoder"

    /**
     * Asks for at most ten places, addresses or postcodes and reduces each match to latitude and
     * longitude; any missing top-level JSON yields an empty list.
     */
    fun geocode(context: Context, searchString: String, inProximity: Boolean = true): List<GeoLocation> {
        Log.d(TAG, "geocode searchString=", searchString)

        // The text is trimmed and form-encoded before it becomes a path segment, so " Main St "
        // becomes Main+St.json.
        val escapedSearchString = escape(searchString)
        val urlTemplate = "https://api.mapbox.com/geocoding/v5/mapbox.places/%s.json"
        val url = String.format(Locale.US, urlTemplate, escapedSearchString)

        val urlBuilder = UrlBuilder().setUrl(url)
        urlBuilder.addQuery("limit", "10")
        val accessToken = context.getString(R.string.mapbox_access_token)
        urlBuilder.addQuery("access_token", accessToken)

        if (inProximity) {
            val lastKnownLocation = getLastKnownLocation(context)
            val bBox = getBBox(lastKnownLocation)

            // Mapbox takes longitude before latitude, so the lat/lon array is read at index 1 then
            // 0, and the box goes out as min lon, min lat, max lon, max lat.
            urlBuilder.addQuery("proximity", "${lastKnownLocation[1]}, ${lastKnownLocation[0]}")
            urlBuilder.addQuery("bbox", "${bBox[0]}, ${bBox[1]}, ${bBox[2]}, ${bBox[3]}")
        }

        urlBuilder.addQuery("types", "place,address,postcode")

        val urlFeatures = urlBuilder.buildUrl()
        // Keep the access token out of the log
        Log.v(TAG, if (accessToken.isEmpty()) urlFeatures else urlFeatures.replace(accessToken, "<token>"))

        val netRequest = NetRequestJson(3, urlFeatures, TAG)
        Log.v(TAG, ">> NetRequestJson executeAsync in geocode")
        // This blocks the caller for the whole request, the same as in reverseGeocode.
        val netResult = netRequest.executeSync()
        val json = netResult.getJSONObject()
        Log.v(TAG, "<< NetRequestJson onComplete in geocode", json)

        if (json == null) {
            Log.e(TAG, "geocode no json")
            return listOf()
        }

        val jFeatures = json.optJSONArray("features")

        if (jFeatures == null) {
            Log.e(TAG, "geocode no jFeatures")
            return listOf()
        }

        val locations = mutableListOf<GeoLocation>()

        val n = jFeatures.length()
        for (i in 0 until n) {
            val jFeature = jFeatures.optJSONObject(i)

            if (jFeature == null) {
                Log.e(TAG, "geocode no jFeature", i)

            } else {
                val jLonLatDeg = jFeature.optJSONArray("center")

                // center arrives as [longitude, latitude]; a feature without exactly two values is
                // logged and skipped while the loop goes on.
                if ((jLonLatDeg == null) || (jLonLatDeg.length() != 2)) {
                    Log.e(TAG, "geocode no jLonLatDeg", i)

                } else {
                    val latDeg = jLonLatDeg.optDouble(1)
                    val lonDeg = jLonLatDeg.optDouble(0)

                    val text = jFeature.optString("text")

                    // text and place_name only act as filters: a feature missing either is
                    // dropped, and neither value is kept in the returned GeoLocation.
                    if (text.isEmpty()) {
                        Log.e(TAG, "geocode no text")

                    } else {
                        val placeName = jFeature.optString("place_name")

                        if (placeName.isEmpty()) {
                            Log.e(TAG, "geocode no placeName")

                        } else {
                            val location = GeoLocation(latDeg, lonDeg, null)
                            locations.add(location)
                        }
                    }
                }
            }
        }

        return locations
    }

    /**
     * Runs the request synchronously; do not call on the ui thread.
     */
    fun reverseGeocode(context: Context, location: GeoLocation): String? {
        Log.d(TAG, "reverseGeocode location", location)

        val urlTemplate = "https://api.mapbox.com/geocoding/v5/mapbox.places/%.6f,%.6f.json"
        // Locale.ENGLISH keeps a dot as the decimal mark on any device, and %.6f rounds to six
        // places, so longitude -84.4906431 is written as -84.490643, longitude first.
        val url = String.format(Locale.ENGLISH, urlTemplate, location.lonDeg, location.latDeg)

        val urlBuilder = UrlBuilder().setUrl(url)
        val accessToken = context.getString(R.string.mapbox_access_token)
        urlBuilder.addQuery("access_token", accessToken)
        urlBuilder.addQuery("types", "address")

        val urlReverse = urlBuilder.buildUrl()
        // Keep the access token out of the log
        Log.v(TAG, if (accessToken.isEmpty()) urlReverse else urlReverse.replace(accessToken, "<token>"))

        val netRequest = NetRequestJson(3, urlReverse, TAG)
        Log.v(TAG, ">> NetRequestJson executeAsync in reverseGeocode")
        val netResult = netRequest.executeSync()
        val json = netResult.getJsonObject()
        Log.v(TAG, "<< NetRequestJson onComplete in reverseGeocode", json)

        if (json == null) {
            Log.e(TAG, "reverseGeocode no json")
            return null
        }

        val jFeatures = json.queryJsonArray("features")

        // Only the first returned feature is read; an absent or empty array yields null.
        if ((jFeatures == null) || (jFeatures.length() < 1)) {
            Log.e(TAG, "reverseGeocode no jFeatures")
            return null
        }

        val jFeature = jFeatures.getJsonObject(0)

        if (jFeature == null) {
            Log.e(TAG, "reverseGeocode no jFeature")
            return null
        }

        val placeName = jFeature.getString("place_name")

        if (placeName == null) {
            Log.e(TAG, "reverseGeocode no placeName")
            return null
        }

        Log.v(TAG, "reverseGeocode placeName=$placeName")

        return placeName
    }

    private fun escape(s: String): String {
        val escaped: String? = try {
            // The predicate trims every character up to and including the space, so control
            // characters go as well as blanks.
            URLEncoder.encode(s.trim { it <= ' ' }, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.e(TAG, "escape UnsupportedEncodingException", e)
            e.printStackTrace()
            null
        }

        // A failed encoding turns the search into an empty string instead of letting the exception
        // reach geocode.
        if (escaped == null) {
            Log.e(TAG, "escape no escaped")
            return ""
        }
        return escaped
    }

    private fun getBBox(latLonDeg: DoubleArray): DoubleArray {
        // Each corner lies 100000 metres away along a diagonal, about 70.7 km off in both latitude
        // and longitude, so the box is roughly 141 km on a side.
        val oneHundredKm = 100000.0

        val southWest = GeoLocation.destinationFromLocation(latLonDeg[0], latLonDeg[1], 225.0, oneHundredKm)
        val northEast = GeoLocation.destinationFromLocation(latLonDeg[0], latLonDeg[1], 45.0, oneHundredKm)
        return doubleArrayOf(southWest.lonDeg, southWest.latDeg, northEast.lonDeg, northEast.latDeg)
    }

    private fun getLastKnownLocation(context: Context): DoubleArray {
        val location = GpsConnector.getLastKnownLocation(context, null)

        // With no last known fix, the search is still biased, toward this fixed fallback
        // coordinate, rather than being sent without proximity.
        return if (location == null) {
            Log.e(TAG, "getLastKnownLocation no location, use ATL")
            doubleArrayOf(33.7676931, -84.4906431) // ATL
        } else {
            doubleArrayOf(location.latitude, location.longitude)
        }
    }
}
