/*
 * Holds the user's daily and weekly activity targets as server JSON and exposes them as standard
 * config types. fetch() loads the targets from the summary-target URL and wraps the reply with the
 * caller's CloudId, while save() sends the current JSON back to that URL unchanged. Getters and
 * setters read and write the JSON directly, so changes are only local until save() is called.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class CloudUserGoal extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudUserGoal";

    /**
     * Every type listed here has a matching case in both getCfgValue and setCfgValue, and
     * supportsCfgType checks membership in this list.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
            StdCfgType.TARGET_DAILY_CALORIES,
            StdCfgType.TARGET_WEEKLY_ACTIVE_TIME,
            StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE,
            StdCfgType.TARGET_DAILY_STEPS,
            StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE,
            StdCfgType.TARGET_WEEKLY_RUN_DISTANCE);

    @Override
    public Object getCfgValue(StdCfgType cfgType) {
        // Calories and active time come back as Integer, while the four distance and step targets
        // are widened to Long; a missing key gives null in every case.
        switch (cfgType) {
            case TARGET_DAILY_CALORIES:
                return getInteger("daily_calories");
            case TARGET_WEEKLY_ACTIVE_TIME:
                return getInteger("weekly_active_time");
            case TARGET_WEEKLY_BIKE_DISTANCE: {
                Integer weeklyBikeDistance = getInteger("weekly_bike_distance");
                // The value is read as an Integer and only then widened to Long, so a stored
                // number outside the int range does not survive as a Long.
                return weeklyBikeDistance != null ? Long.valueOf(weeklyBikeDistance.intValue()) : null;
            }
            case TARGET_DAILY_STEPS: {
                Integer dailySteps = getInteger("daily_steps");
                return dailySteps != null ? Long.valueOf(dailySteps.intValue()) : null;
            }
            case TARGET_WEEKLY_SWIM_DISTANCE: {
                Integer weeklySwimDistance = getInteger("weekly_swim_distance");
                return weeklySwimDistance != null ? Long.valueOf(weeklySwimDistance.intValue()) : null;
            }
            case TARGET_WEEKLY_RUN_DISTANCE: {
                Integer weeklyRunDistance = getInteger("weekly_run_distance");
                return weeklyRunDistance != null ? Long.valueOf(weeklyRunDistance.intValue()) : null;
            }
            default:
                Log.w(TAG, "getCfgValue unexpected", cfgType);
                return null;
        }
    }

    @Override
    public void save(NetResult.NetResultCallback callback) {
        final CloudId cloudId = getCloudId();
        // The URL depends only on the server type and not on a user id, so the account is picked
        // out by the access token alone.
        final CloudUrl url = CloudServerType.getSummaryTargetUrl(getCloudServerType());
        final CloudRequest putCloudRequest = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
        // Unlike the user save, the whole JSON is sent as it is, with no key filtering and no
        // wrapper key.
        putCloudRequest.set(getJson());
        putCloudRequest.executeAsync(callback);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value) {
        // The casts mirror the getter types: Integer for calories and active time, and Long for
        // the distance and step targets; a value of another type throws ClassCastException.
        switch (cfgType) {
            case TARGET_DAILY_CALORIES:
                return JsonHelper.put(getJson(), "daily_calories", (Integer) value);
            case TARGET_WEEKLY_ACTIVE_TIME:
                return JsonHelper.put(getJson(), "weekly_active_time", (Integer) value);
            case TARGET_WEEKLY_BIKE_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_bike_distance", (Long) value);
            case TARGET_DAILY_STEPS:
                return JsonHelper.put(getJson(), "daily_steps", (Long) value);
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_swim_distance", (Long) value);
            case TARGET_WEEKLY_RUN_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_run_distance", (Long) value);
            default:
                Log.w(TAG, "setCfgValue unexpected value", cfgType, value);
                return false;
        }
    }

    @Override
    public boolean supportsCfgType(StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    // ================================================================================
    // Accessors / Modifiers
    // ================================================================================

    protected CloudUserGoal(CloudId cloudId, JSONObject jsonData) {
        super(cloudId, jsonData);
    }

    private static CloudUserGoal create(CloudId cloudId, JSONObject jsonObject) {
        return new CloudUserGoal(cloudId, jsonObject);
    }

    public static void fetch(final CloudId cloudId, final CloudObjectCallback<CloudUserGoal> callback) {
        final CloudUrl url = CloudServerType.getSummaryTargetUrl(cloudId.getCloudServerType());
        final CloudRequest getCloudRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, "fetch");
        getCloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // Holds the object built in onPreComplete so that onComplete can pass it on; it stays
            // null if the request failed or the response had no JSON.
            private CloudUserGoal cloudUserGoal;

            @Override
            public void onComplete(NetResult netResult) {
                final JSONObject jsonResult = netResult.getJSONObject();
                // This flag is only logged here; whether onComplete gets an object depends on what
                // onPreComplete stored.
                final boolean jsonObjectValid = (netResult.success() && (jsonResult != null));
                Log.v(TAG, "<< CloudUserGoal GET onComplete in fetch", netResult, jsonObjectValid);
                callback.onComplete(netResult, cloudUserGoal);
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                final JSONObject jsonResult = netResult.getJSONObject();
                final boolean jsonObjectValid = (netResult.success() && (jsonResult != null));
                Log.v(TAG, "<< CloudUserGoal GET onPreComplete in fetch", netResult);
                if (jsonObjectValid) {
                    // Reuses the caller's CloudId as it is, so unlike CloudUser no token has to be
                    // injected into the response.
                    cloudUserGoal = CloudUserGoal.create(cloudId, jsonResult);
                    callback.onPreComplete(netResult, cloudUserGoal);
                } else {
                    callback.onPreComplete(netResult, null);
                }
            }
        });
    }
}
