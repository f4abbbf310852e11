/*
 * Wraps one cloud power-zone JSON object and exposes it through typed getters and setters and
 * through the StdCfgType-keyed provider interface, limited to the types listed in CFG_ITEMS.
 * Instances come only from create, reached through fetchAll, fetchPrimary and createForTest;
 * create runs fixNumber on zone_1 to zone_7 and ftp before wrapping. fetchAll and fetchPrimary
 * issue asynchronous requests, build instances in onPreComplete and hand the same results again to
 * onComplete. Setters write through getJson, which passes every numeric key through
 * removeIfNotNumber, and save sends that JSON to the user's power-zones URL.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

public class CloudPowerZoneCfg extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudPowerZoneCfg";

    /**
     * The nine config types this provider handles. supportsCfgType checks membership here, and
     * getCfgValue and setCfgValue switch over the same nine. Zones 8 to 10 have getters but no
     * config type.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
            StdCfgType.PWR_ZONE_1_CEIL,
            StdCfgType.PWR_ZONE_2_CEIL,
            StdCfgType.PWR_ZONE_3_CEIL,
            StdCfgType.PWR_ZONE_4_CEIL,
            StdCfgType.PWR_ZONE_5_CEIL,
            StdCfgType.PWR_ZONE_6_CEIL,
            StdCfgType.PWR_ZONE_7_CEIL,
            StdCfgType.PWR_ZONE_COUNT,
            StdCfgType.POWER_FTP);

    /**
     * Private, so construction goes through create and its fixNumber steps.
     */
    private CloudPowerZoneCfg(CloudId cloudId, JSONObject jo) {
        super(cloudId, jo);
    }

    @Override
    public JSONObject getJson() {
        // Every read of the JSON, including those inside the setters and save, first runs
        // removeIfNotNumber over these keys. This covers zone_8 to zone_10 and zone_count, which
        // create does not pass to fixNumber.
        final JSONObject jo = super.getJson();
        removeIfNotNumber(jo, "ac", TAG);
        removeIfNotNumber(jo, "algorithm_version", TAG);
        removeIfNotNumber(jo, "critical_power", TAG);
        removeIfNotNumber(jo, "fitness_app_id", TAG);
        removeIfNotNumber(jo, "ftp", TAG);
        removeIfNotNumber(jo, "map", TAG);
        removeIfNotNumber(jo, "nm", TAG);
        removeIfNotNumber(jo, "power_zone_algorithm_id", TAG);
        removeIfNotNumber(jo, "workout_type_family_id", TAG);
        removeIfNotNumber(jo, "workout_type_id", TAG);
        removeIfNotNumber(jo, "workout_type_location_id", TAG);
        removeIfNotNumber(jo, "zone_1", TAG);
        removeIfNotNumber(jo, "zone_2", TAG);
        removeIfNotNumber(jo, "zone_3", TAG);
        removeIfNotNumber(jo, "zone_4", TAG);
        removeIfNotNumber(jo, "zone_5", TAG);
        removeIfNotNumber(jo, "zone_6", TAG);
        removeIfNotNumber(jo, "zone_7", TAG);
        removeIfNotNumber(jo, "zone_8", TAG);
        removeIfNotNumber(jo, "zone_9", TAG);
        removeIfNotNumber(jo, "zone_10", TAG);
        removeIfNotNumber(jo, "zone_count", TAG);
        return jo;
    }

    public String getName() {
        return getString("name", "");
    }

    public Integer getUserID() {
        return getInteger("user_id");
    }

    public Integer getFitnessAppID() {
        return getInteger("fitness_app_id");
    }

    public Integer getOriginatorTypeID() {
        return getInteger("originator_type_id");
    }

    /**
     * The two-argument getInteger returns 0 when the key is absent, while the one-argument form
     * used by the zone getters returns null.
     */
    public int getAc() {
        return getInteger("ac", 0);
    }

    public int getCriticalPower() {
        return getInteger("critical_power", 0);
    }

    /**
     * Reads the same critical_power key as getCriticalPower.
     */
    public int getCtp() {
        return getInteger("critical_power", 0);
    }

    public int getFtp() {
        return getInteger("ftp", 0);
    }

    public int getMap() {
        return getInteger("map", 0);
    }

    public int getNm() {
        return getInteger("nm", 0);
    }

    public boolean isPrimary() {
        return getBoolean("primary", false);
    }

    public Integer getZone1() {
        return getInteger("zone_1");
    }

    public Integer getZone10() {
        return getInteger("zone_10");
    }

    public Integer getZone2() {
        return getInteger("zone_2");
    }

    public Integer getZone3() {
        return getInteger("zone_3");
    }

    public Integer getZone4() {
        return getInteger("zone_4");
    }

    public Integer getZone5() {
        return getInteger("zone_5");
    }

    public Integer getZone6() {
        return getInteger("zone_6");
    }

    public Integer getZone7() {
        return getInteger("zone_7");
    }

    public Integer getZone8() {
        return getInteger("zone_8");
    }

    public Integer getZone9() {
        return getInteger("zone_9");
    }

    public Integer getZoneCount() {
        final Integer zoneCount = getInteger("zone_count");
        if (zoneCount == null)
            return null;
        // Accepts 5 to 8 inclusive; for example, a stored 4 or 9 is logged and reported as null,
        // the same as a missing value.
        if (zoneCount >= 5 && zoneCount <= 8)
            return zoneCount;
        Log.e(TAG, "getZoneCount invalid zone", zoneCount, "we only accept 5, 6, 7, 8");
        return null;
    }

    public int getWorkoutLocationType() {
        // 255 is returned when the key is missing, as in the two getters below.
        return getInteger("workout_type_location_id", 255);
    }

    public int getWorkoutType() {
        return getInteger("workout_type_id", 255);
    }

    public int getWorkoutTypeGroup() {
        return getInteger("workout_type_family_id", 255);
    }

    @Override
    public Object getCfgValue(StdCfgType cfgType) {
        // The zone and zone-count cases return null when the value is missing, but POWER_FTP
        // autoboxes getFtp's int, so it yields 0 rather than null.
        switch (cfgType) {
        case PWR_ZONE_1_CEIL:
            return getZone1();
        case PWR_ZONE_2_CEIL:
            return getZone2();
        case PWR_ZONE_3_CEIL:
            return getZone3();
        case PWR_ZONE_4_CEIL:
            return getZone4();
        case PWR_ZONE_5_CEIL:
            return getZone5();
        case PWR_ZONE_6_CEIL:
            return getZone6();
        case PWR_ZONE_7_CEIL:
            return getZone7();
        case PWR_ZONE_COUNT:
            return getZoneCount();
        case POWER_FTP:
            return getFtp();
        default:
            // Reached for any type outside CFG_ITEMS, which gets a warning and a null value.
            Log.w(TAG, "getCfgValue unexpected", cfgType);
            return null;
        }
    }

    @Override
    public boolean supportsCfgType(StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value) {
        // Each value is cast to Integer and then unboxed for the int setters, so a null value
        // throws NullPointerException and a non-Integer throws ClassCastException.
        switch (cfgType) {
        case PWR_ZONE_1_CEIL:
            return setZone1((Integer) value);
        case PWR_ZONE_2_CEIL:
            return setZone2((Integer) value);
        case PWR_ZONE_3_CEIL:
            return setZone3((Integer) value);
        case PWR_ZONE_4_CEIL:
            return setZone4((Integer) value);
        case PWR_ZONE_5_CEIL:
            return setZone5((Integer) value);
        case PWR_ZONE_6_CEIL:
            return setZone6((Integer) value);
        case PWR_ZONE_7_CEIL:
            return setZone7((Integer) value);
        case PWR_ZONE_COUNT:
            return setZoneCount((Integer) value);
        case POWER_FTP:
            return setFtp((Integer) value);
        default:
            Log.w(TAG, "setCfgValue unexpected", cfgType, value);
            return false;
        }
    }

    public boolean setZone1(int zone1) {
        // The result of JsonHelper.put is returned directly as the success flag.
        return JsonHelper.put(getJson(), "zone_1", zone1);
    }

    public boolean setZone2(int zone2) {
        return JsonHelper.put(getJson(), "zone_2", zone2);
    }

    public boolean setZone3(int zone3) {
        return JsonHelper.put(getJson(), "zone_3", zone3);
    }

    public boolean setZone4(int zone4) {
        return JsonHelper.put(getJson(), "zone_4", zone4);
    }

    public boolean setZone5(int zone5) {
        return JsonHelper.put(getJson(), "zone_5", zone5);
    }

    public boolean setZone6(int zone6) {
        return JsonHelper.put(getJson(), "zone_6", zone6);
    }

    public boolean setZone7(int zone7) {
        return JsonHelper.put(getJson(), "zone_7", zone7);
    }

    public boolean setZoneCount(int zoneCount) {
        // No 5 to 8 range check is made here, so a count such as 4 is stored but getZoneCount then
        // returns null for it.
        return JsonHelper.put(getJson(), "zone_count", zoneCount);
    }

    public boolean setFtp(int ftp) {
        return JsonHelper.put(getJson(), "ftp", ftp);
    }

    @Override
    public void save(NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");

        // The user id and access token come from this object's cloud id, and the server type from
        // getCloudServerType.
        final CloudId id = getCloudId();
        final CloudUrl url = CloudServerType.getPwrZonesUrl(id.getUserClIdInt(), getCloudServerType());
        final CloudRequest cloudRequest = new CloudRequest(url, 1, id.getAccessToken(), TAG);
        cloudRequest.set(getJson());
        // Runs asynchronously; the callback receives the raw NetResult with no parsed object.
        cloudRequest.executeAsync(callback);
    }

    @Override
    public String toString() {
        // A fixed string that includes no field values.
        return "CloudPowerZones []";
    }

    // //////////////////////////////////////////////////////////////////////
    // CREATE
    // //////////////////////////////////////////////////////////////////////

    private static CloudPowerZoneCfg create(CloudId cloudId, JSONObject jsonObject) {
        // Fix Zone
        fixNumber(jsonObject, "zone_1", 0, TAG);
        // Together with the zone_1 call above, zone_2 to zone_7 and ftp each pass through
        // fixNumber with 0 as the third argument before wrapping; zone_count and zones 8 to 10 do
        // not.
        fixNumber(jsonObject, "zone_2", 0, TAG);
        fixNumber(jsonObject, "zone_3", 0, TAG);
        fixNumber(jsonObject, "zone_4", 0, TAG);
        fixNumber(jsonObject, "zone_5", 0, TAG);
        fixNumber(jsonObject, "zone_6", 0, TAG);
        fixNumber(jsonObject, "zone_7", 0, TAG);

        // Fix FTP
        fixNumber(jsonObject, "ftp", 0, TAG);

        return new CloudPowerZoneCfg(cloudId, jsonObject);
    }

    // //////////////////////////////////////////////////////////////////////
    // FETCH ALL
    // //////////////////////////////////////////////////////////////////////

    public static void fetchAll(CloudId cloudId, final CloudObjectsCallback<CloudPowerZoneCfg> callback) {
        // The list URL depends only on the server type, unlike fetchPrimary's per-user URL.
        final KCloudServerType cloudServerType = cloudId.getCloudServerType();
        final CloudUrl url = CloudServerType.getPowerZoneCfgsUrl(cloudServerType);
        final CloudRequest cloudRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetchAll");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // The list lives in the callback object so that onComplete hands over the same list
            // that onPreComplete filled.
            final Array<CloudPowerZoneCfg> mCloudPowerZones = new Array<>();

            @Override
            public void onPreComplete(NetResult netResult) {
                final JSONArray jsonArray = netResult.getJSONArray();
                // With no array, callback.onPreComplete is skipped, but onComplete still runs and
                // passes the empty list.
                if (jsonArray == null) {
                    // Let the main thread callback handle the error case
                    return;
                }

                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jo = null;
                    try {
                        // An element that is not an object leaves jo null after the stack trace is
                        // printed, so that element is skipped.
                        jo = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Success is checked per element: for an array of three where one element is a
                    // string, two configs are added; if the result failed, none are.
                    final boolean success = netResult.success() && jo != null;
                    Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetchAll", netResult);

                    if (success) {
                        mCloudPowerZones.add(CloudPowerZoneCfg.create(cloudId, jo));
                    }
                }

                // Reached only when the response parsed as an array.
                callback.onPreComplete(netResult, mCloudPowerZones);
            }

            @Override
            public void onComplete(NetResult netResult) {
                final boolean success = netResult.success();
                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetchAll", netResult);
                // The list is passed whatever the outcome; it stays empty on failure.
                callback.onComplete(netResult, mCloudPowerZones);
            }

        });
    }

    // //////////////////////////////////////////////////////////////////////
    // FETCH PRIMARY
    // //////////////////////////////////////////////////////////////////////

    public static void fetchPrimary(CloudId cloudId, final CloudObjectCallback<CloudPowerZoneCfg> callback) {
        // The same per-user URL that save posts to.
        final CloudUrl url = CloudServerType.getPwrZonesUrl(cloudId.getUserClIdInt(), cloudId.getCloudServerType());
        final CloudRequest cloudRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetchPrimary");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // Stays null when the response failed or was not an object, so onComplete then passes
            // null.
            CloudPowerZoneCfg mCloudPowerZoneCfg;

            @Override
            public void onPreComplete(NetResult netResult) {
                final JSONObject jsonObject = netResult.getJSONObject();
                final boolean success = netResult.success() && jsonObject != null;

                Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetchPrimary", netResult);

                if (success) {
                    mCloudPowerZoneCfg = CloudPowerZoneCfg.create(cloudId, jsonObject);
                    callback.onPreComplete(netResult, mCloudPowerZoneCfg);
                } else {
                    callback.onPreComplete(netResult, null);
                }
            }

            @Override
            public void onComplete(NetResult netResult) {
                // Recomputed only for the log line; the callback gets whatever onPreComplete
                // stored.
                final boolean success = netResult.success() && netResult.getJSONObject() != null;
                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetchPrimary", netResult);
                callback.onComplete(netResult, mCloudPowerZoneCfg);
            }

        });
    }

    /*******************************************************
     * TEST
     */

    public static CloudPowerZoneCfg createForTest(CloudId cloudId, JSONObject jo) {
        // Exposes the private create so tests get the same fixNumber steps as fetched objects.
        return create(cloudId, jo);
    }

}
