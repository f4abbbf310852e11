/*
 * Converts a Strava route JSON object into a StdRoute. fromJson requires "id" and "name", maps
 * type and sub_type to a workout group and copies the summary fields. It then builds crumbs from
 * the latlng, altitude and distance streams that getJSONStream finds. When there is no latlng
 * stream, it falls back to decoding the summary polyline. The two polyline helpers decode an
 * encoded polyline through StdPolylineCodec into plain locations or crumbs.
 */
package com.ralrevio.support.routes.factory;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.location.StdPolylineCodec;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.StdRoute;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StravaFactory {

    private static final String TAG = "StravaFactory";

    /**
     * Returns null when id or name is missing, or when a point in the streams cannot be read;
     * every other field is optional.
     */
    @Nullable
    public static StdRoute fromJson(@NonNull JSONObject jsonObject) {

        Long providerId = JsonHelper.queryLong(jsonObject, "id");
        if (providerId == null) {
            Log.e(TAG, "fromJson no id");
            return null;
        }

        String logPrefix = "fromJson providerId=" + providerId;

        String name = JsonHelper.queryString(jsonObject, "name");
        if (name == null) {
            Log.e(TAG, logPrefix, "no name");
            return null;
        }

        String providerRouteId = "" + providerId;

        Integer typeObj = JsonHelper.queryInt(jsonObject, "type");
        Integer subTypeObj = JsonHelper.queryInt(jsonObject, "sub_type");

        KCruxWorkoutTypeGroup workoutTypeGroup = KCruxWorkoutTypeGroup.BIKING; // Default to BIKING if unknown
        // Both type and sub_type must be present, or the group stays BIKING. The mapping goes from
        // the Strava pair to a workout type, then to its group code, then through
        // KCruxWorkoutTypeGroup.fromCode with UNKNOWN as its second argument.
        if ((typeObj != null) && (subTypeObj != null)) {
            workoutTypeGroup = KCruxWorkoutTypeGroup.fromCode(CruxWorkoutType_.get_group_from_workout(CruxWorkoutTypeUtilsV2.workoutTypeFromStravaRouteType(typeObj, subTypeObj)), KCruxWorkoutTypeGroup.UNKNOWN);
        }

        KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(CruxBoltRouteProviderType.STRAVA, providerRouteId), name, workoutTypeGroup);
        StdRoute route = new StdRoute(kCloudRoute);
        route.setName(name);

        // A missing "starred" flag sets the route to not starred rather than leaving it as it was.
        boolean starred = JsonHelper.queryBool(jsonObject, "starred", false);
        route.setStarred(starred);

        JsonHelper.queryString(jsonObject, "description");

        // Distance and elevation gain are stored exactly as read, with no unit conversion, and
        // only when present.
        Double distance = JsonHelper.queryDouble(jsonObject, "distance");
        if (distance != null) {
            route.setDistanceM(distance);
        }

        Double elevationGain = JsonHelper.queryDouble(jsonObject, "elevation_gain");
        if (elevationGain != null) {
            route.setAscentM(elevationGain);
        }

        // A missing or unparsable "updated_at" leaves the provider update time unchanged.
        Date updatedAt = JsonHelper.queryISO8601Date(jsonObject, "updated_at");
        if (updatedAt != null) {
            route.setProviderUpdateTimeMs(updatedAt.getTime());
        }

        // Strava has a Polyline
        // Prefer the actual latlngs
        String summary = JsonHelper.queryString(jsonObject, "map:summary_polyline");

        // Set as soon as a latlng stream is found, even an empty one; an empty stream yields zero
        // crumbs and still blocks the polyline fallback.
        boolean parsedLatLngs = false;

        Pair<JSONObject, JSONArray> latlngData = getJSONStream(jsonObject, "latlng");
        if ((latlngData != null) && (latlngData.first != null) && (latlngData.second != null)) {
            parsedLatLngs = true;

            JSONArray stravaLatLng = latlngData.second;
            int size = stravaLatLng.length();

            JSONArray stravaElevation = null;

            // Altitude and distance streams are used only when their length equals the latlng
            // stream's. For example, 120 points with 119 altitudes drops every altitude, and each
            // crumb gets elevation 0.0.
            Pair<JSONObject, JSONArray> elevationData = getJSONStream(jsonObject, "altitude");
            if ((elevationData != null) && (elevationData.second != null)) {
                int elevationSize = elevationData.second.length();
                if (elevationSize == size) {
                    stravaElevation = elevationData.second;

                } else {
                    Log.e(TAG, logPrefix, "elevation/location stream size mismatch", elevationSize, size);
                }
            } else {
                Log.e(TAG, logPrefix, "no elevation stream");
            }

            JSONArray stravaDistance = null;

            Pair<JSONObject, JSONArray> distanceData = getJSONStream(jsonObject, "distance");
            if ((distanceData != null) && (distanceData.second != null)) {
                int distanceSize = distanceData.second.length();
                if (distanceSize == size) {
                    stravaDistance = distanceData.second;

                } else {
                    Log.e(TAG, logPrefix, "elevation/distance stream size mismatch", distanceSize, size);
                }
            } else {
                Log.w(TAG, logPrefix, "no distance stream, will calculate from locations");
            }

            List<StdCrumb> crumbs = new ArrayList<>();

            // A JSONException on any point, such as a latlng pair with fewer than two numbers,
            // abandons the whole route with null instead of keeping the points read so far.
            try {
                for (int i = 0; i < size; i++) {
                    JSONArray latlng = (JSONArray) stravaLatLng.get(i);
                    double lat = latlng.getDouble(0);
                    double lng = latlng.getDouble(1);
                    double ele = stravaElevation != null ? stravaElevation.getDouble(i) : 0.0;
                    double dist = stravaDistance != null ? stravaDistance.getDouble(i) : 0.0;

                    crumbs.add(new StdCrumb(lat, lng, ele, dist));
                }
            } catch (JSONException e) {
                Log.e(TAG, logPrefix, "JSONException", e);
                e.printStackTrace();
                return null;
            }

            route.setStdCrumbs(crumbs);
        }

        // Polyline crumbs carry null elevation and distance, unlike stream crumbs, which use 0.0
        // for a missing stream.
        if (!parsedLatLngs && (summary != null)) {
            route.setStdCrumbs(crumbsFromPolyline(summary));
        }

        return route;
    }

    /**
     * Scans the top-level "streams" array for the first object whose "type" equals streamType and
     * whose "data" is an array, and returns that object with its data. Entries that are not
     * objects, or that match without an array, are skipped. An entry lacking "type" makes
     * getString throw, which ends the whole scan with null. The result is also null when "streams"
     * is absent or not an array, or when nothing matches.
     */
    @Nullable
    private static Pair<JSONObject, JSONArray> getJSONStream(@NonNull JSONObject jsonObject,
                                                             @NonNull String streamType) {

        Object streamsObj = JsonHelper.query(jsonObject, "streams");
        if (!(streamsObj instanceof JSONArray)) {
            Log.e(TAG, "getJSONStream invalid streams");
            return null;
        }

        JSONArray streamsJson = (JSONArray) streamsObj;

        int streamsLen = streamsJson.length();

        JSONObject streamJson;
        Object dataObj;

        try {
            for (int i = 0; i < streamsLen; ++i) {

                Object streamObj = streamsJson.get(i);
                if (!(streamObj instanceof JSONObject)) {
                    Log.e(TAG, "getJSONStream invalid stream");
                    continue;
                }

                streamJson = (JSONObject) streamObj;

                String streamTypeJson = streamJson.getString("type");

                // The comparison is exact and case-sensitive, so "LatLng" would not match
                // "latlng".
                if (!streamTypeJson.equals(streamType))
                    continue;

                dataObj = JsonHelper.query(streamJson, "data");
                if (dataObj instanceof JSONArray) {
                    return new Pair<>(streamJson, (JSONArray) dataObj);
                }

                Log.e(TAG, "getJSONStream invalid data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getJSONStream JSONException", e);
        }

        return null;
    }

    /**
     * The point factory lets the generic codec build GeoLocations here, each with a null third
     * value, while crumbsFromPolyline reuses the same decoding for StdCrumbs.
     */
    @NonNull
    public static List<GeoLocation> locationsFromPolyline(@NonNull String polyline) {
        List<GeoLocation> crumbs = new StdPolylineCodec<GeoLocation>().decode(polyline, new StdPolylineCodec.PointFactory<GeoLocation>() {
            @Override
            public GeoLocation newPoint(double latitude, double longitude) {
                return new GeoLocation(latitude, longitude, null);
            }
        });
        Log.d(TAG, "locationsFromPolyline", crumbs.size());
        return crumbs;
    }

    /**
     * Each decoded point becomes a StdCrumb with only latitude and longitude; elevation and
     * distance stay null.
     */
    @NonNull
    public static Array<StdCrumb> crumbsFromPolyline(@NonNull String polyline) {
        Array<StdCrumb> crumbs = new StdPolylineCodec<StdCrumb>().decode(polyline, new StdPolylineCodec.PointFactory<StdCrumb>() {
            @Override
            public StdCrumb newPoint(double latitude, double longitude) {
                return new StdCrumb(latitude, longitude, null, null);
            }
        });
        Log.d(TAG, "crumbsFromPolyline", crumbs.size(), "crumbs");
        return crumbs;
    }
}
