/*
 * Represents another rider's live position returned by a nearby search, and turns it into a map
 * marker. sendGetNearby posts the search point and radius. create then parses each JSON object of
 * the reply into a rider, dropping entries without a user id or coordinates and the entry whose
 * user id matches the signed-in account. The list is filled in onPreComplete and passed again,
 * unchanged, to onComplete, so both stages see the same riders. The local rider id is not part of
 * the server data; it stays 0 until setLocalRiderId is called, and it keys the marker's tag and
 * image id.
 */
package com.ralrevio.support.cloud;

import android.graphics.drawable.Drawable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.map.StdMapMarker;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLiveTrackRider extends CloudObject {

    private static final String TAG = "CloudLiveTrackRider";

    private final int mCloudRiderId;
    private final double mLatDeg;
    private final double mLonDeg;
    /**
     * Mutable and kept outside the JSON; a marker reads it each time one of its getters is called,
     * so setting it after getMarker still changes that marker's tag and image id.
     */
    private int mLocalRiderId;

    private CloudLiveTrackRider(CloudId cloudId, JSONObject json, int cloudRiderId, double latDeg, double lonDeg) {
        super(cloudId, json);

        mCloudRiderId = cloudRiderId;
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
    }

    public int getCloudRiderId() {
        return mCloudRiderId;
    }

    public String getDisplayName() {
        return StdCfgUser.getDisplayName(getFirstName(), getLastName(), false, "Rider");
    }

    public String getFirstName() {
        return getString("first");
    }

    public String getLastName() {
        return getString("last");
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public int getLocalRiderId() {
        return mLocalRiderId;
    }

    public void setLocalRiderId(int localRiderId) {
        this.mLocalRiderId = localRiderId;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    /**
     * Each call returns a new marker object, and its getters read location, title and ids from
     * this rider at call time rather than capturing them.
     */
    public StdMapMarker getMarker() {
        return new StdMapMarker() {

            @Override
            public String getType() {
                return "LiveTrackRider";
            }

            @Override
            public GeoLocation getLocation() {
                return new GeoLocation(getLatDeg(), getLonDeg());
            }

            @Override
            public String getTag() {
                return "LiveTrackRider-" + mLocalRiderId;
            }

            @Override
            public String getTitle() {
                return getDisplayName();
            }

            @Override
            public Anchor getAnchor() {
                return Anchor.BOTTOM;
            }

            @Override
            public String getImageId() {
                // With local id 7 this gives "LiveTrackImage-7" and the tag "LiveTrackRider-7", so
                // markers are told apart only when their local ids differ.
                return "LiveTrackImage-" + mLocalRiderId;
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        };
    }

    public int getUserId() {
        // Reads "user_id" from the JSON again and returns -1 when it is absent; create has already
        // required that key, so riders built there always have it.
        return getInteger("user_id", -1);
    }

    public static CloudLiveTrackRider create(CloudId cloudId, JSONObject json) {

        final Number cloudRiderId = JsonHelper.queryNumber(json, "user_id");
        final Number latDeg = JsonHelper.queryNumber(json, "location:lat");
        final Number lonDeg = JsonHelper.queryNumber(json, "location:lon");

        // All three values are required; a rider missing any one of them is logged and not built,
        // and the caller gets null.
        if ((cloudRiderId == null) || (latDeg == null) || (lonDeg == null)) {
            Log.e(TAG, "create missing data", cloudRiderId, latDeg, lonDeg);
            return null;
        }

        return new CloudLiveTrackRider(cloudId, json, cloudRiderId.intValue(), latDeg.doubleValue(), lonDeg.doubleValue());
    }

    public static void sendGetNearby(final CloudId cloudId, double latitude, double longitude, double radius, final CloudObjectsCallback<CloudLiveTrackRider> callback) {
        final JSONObject request_json = new JSONObject();

        JsonHelper.put(request_json, "search_token", "SEARCH_TOKEN_PLACEHOLDER");
        // Latitude and longitude are sent as decimal strings, so 52.5 becomes "52.5", while radius
        // stays a JSON number.
        JsonHelper.put(request_json, "latitude", latitude + "");
        JsonHelper.put(request_json, "longitude", longitude + "");
        JsonHelper.put(request_json, "radius", radius);

        final CloudUrl url = CloudServerType.getLiveTrackSearchesUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        request.set(request_json);

        Log.v(TAG, ">> CloudRequest POST in sendGetNearby");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Stays empty when the request fails or the reply is not a JSON array; callback is
            // used without a guard, so it must not be null.
            final Array<CloudLiveTrackRider> riders = new Array<>();

            @Override
            public void onComplete(NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudRequest POST onComplete in sendGetNearby", result);
                callback.onComplete(result, riders);
            }

            @Override
            public void onPreComplete(NetResult result) {
                JSONArray jsonArray = result.getJSONArray();

                if (!result.success() || (jsonArray == null)) {
                    Log.e(TAG, "<< CloudRequest POST onPreComplete in sendGetNearby", result);
                    callback.onPreComplete(result, riders);
                    return;
                }

                final int count = jsonArray.length();

                Log.v(TAG, "<< CloudRequest POST onPreComplete in sendGetNearby OK", count);

                for (int i = 0; i < count; ++i) {
                    try {
                        JSONObject jsob = jsonArray.getJSONObject(i);
                        if (jsob == null) {
                            Log.e(TAG, "sendGetNearby no json at", i);
                            continue;
                        }

                        CloudLiveTrackRider cloudLiveTrackRider = create(cloudId, jsob);
                        if (cloudLiveTrackRider == null) {
                            Log.e(TAG, "sendGetNearby create FAILED");
                            continue;
                        }

                        // Drops the signed-in user's own entry so that the list holds only other
                        // riders.
                        if (cloudLiveTrackRider.getUserId() == cloudId.getUserClIdInt()) {
                            Log.v(TAG, "sendGetNearby removing myself from list");
                            continue;
                        }

                        riders.add(cloudLiveTrackRider);
                    } catch (Exception e) {
                        Log.e(TAG, "sendGetNearby Exception", e);
                        e.printStackTrace();
                        continue;
                    }
                }

                callback.onPreComplete(result, riders);
            }
        });
    }
}
