/*
 * Holds a user's display preferences as JSON and maps them to and from the app's standard config
 * types. getCfgValue and setCfgValue route each StdCfgType to a typed getter or setter over the
 * shared JSON. fetch downloads the JSON and builds an instance through create, and save sends a
 * filtered copy back. Only the keys in VALID_POST_KEYS are uploaded, so any other key the server
 * returned stays local to this object.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CloudDisplayPreferences extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudDisplayPreferences";

    /**
     * Config types reported as supported through supportsCfgType. METRIC_TYRE_PRESSURE is not in
     * the list, yet getCfgValue and setCfgValue still accept it and answer null and false.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(StdCfgType.TIME_ZONE,
            StdCfgType.METRIC_ELEVATION, StdCfgType.METRIC_SPEED_DISTANCE,
            StdCfgType.METRIC_TEMPERATURE, StdCfgType.METRIC_WEIGHT);

    /**
     * Only these five JSON keys are sent by save, and they are the same keys the getters and
     * setters use; every other key is stripped from the upload copy.
     */
    private static final List<String> VALID_POST_KEYS = Arrays.asList("speed_distance", "elevation",
            "temperature", "weight", "time_zone");

    protected CloudDisplayPreferences(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(cloudId, json);
    }

    @Override
    public Object getCfgValue(@NonNull StdCfgType cfgType) {
        // The metric getters and getTimeZone are nullable, so a caller must handle an unset value
        // as well as true, false or a zone.
        switch (cfgType) {
            case METRIC_ELEVATION:
                return getMetricElevation();
            case METRIC_SPEED_DISTANCE:
                return getMetricSpeedDistance();
            case METRIC_TEMPERATURE:
                return getMetricTemperature();
            case METRIC_WEIGHT:
                return getMetricWeight();
            case METRIC_TYRE_PRESSURE:
                return null;
            case TIME_ZONE:
                return getTimeZone();
            default:
                Log.w("getCfgValue unexpected", cfgType);
                return null;
        }
    }

    @NonNull
    public static List<String> getValidJsonPostKeys() {
        return VALID_POST_KEYS;
    }

    /**
     * Changes the given object in place, which is why save runs it on a copy. For example,
     * {"weight":1,"id":7} keeps only weight. Keys are dropped through the key iterator while the
     * loop walks it.
     */
    public static void filterInvalidPostFields(@NonNull JSONObject json) {
        // Remove any JSON items that are not valid post keys
        Iterator<String> keysIter = json.keys();
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            if (key == null)
                continue;

            if (!VALID_POST_KEYS.contains(key))
                keysIter.remove();
        }
    }

    @Nullable
    public Boolean getMetricElevation() {
        return JsonHelper.optBoolean(getJson(), "elevation");
    }

    @Nullable
    public Boolean getMetricSpeedDistance() {
        return JsonHelper.optBoolean(getJson(), "speed_distance");
    }

    @Nullable
    public Boolean getMetricTemperature() {
        return JsonHelper.optBoolean(getJson(), "temperature");
    }

    @Nullable
    public Boolean getMetricWeight() {
        return JsonHelper.optBoolean(getJson(), "weight");
    }

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a stored "Not/AZone"
     * yields GMT rather than null. Null comes back only when optString gives no ID.
     */
    @Nullable
    public TimeZone getTimeZone() {
        @Nullable
        String id = JsonHelper.optString(getJson(), "time_zone");

        if (id != null)
            return TimeZone.getTimeZone(id);

        return null;
    }

    @Override
    public void save(@NonNull NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");

        CloudId cloudId = getCloudId();
        // The URL takes the user id from the CloudId but the server type from this object, while
        // fetch takes both from the CloudId.
        CloudUrl url = CloudServerType.getUsersDisplayPreferencesUrl(cloudId.getUserClIdInt(), getCloudServerType());
        CloudRequest putRequest = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);

        // Make a copy of the json then remove invalid fields prior to the request
        @Nullable
        JSONObject json = JsonHelper.copy(getJson());
        // If copying fails, nothing is sent and the callback gets INVALID_JSON at once, on the
        // calling thread.
        if (json == null) {
            Log.e(TAG, "save JsonHelper.copy FAILED");
            callback.onComplete(NetResult.INVALID_JSON);
            return;
        }

        filterInvalidPostFields(json);

        // The filtered copy goes under display_preference; this object's own JSON keeps any extra
        // keys.
        putRequest.set("display_preference", json);
        putRequest.executeAsync(callback);
    }

    @Override
    public boolean setCfgValue(@NonNull StdCfgType cfgType, @Nullable Object value) {
        // The value is cast to the type its key needs: a Boolean for the metric types and a
        // TimeZone for TIME_ZONE. A null Boolean throws NullPointerException when unboxed for the
        // boolean parameter, a null TimeZone throws inside setTimeZone, and a value of another
        // type throws ClassCastException.
        switch (cfgType) {
            case METRIC_ELEVATION:
                return setMetricElevation((Boolean) value);
            case METRIC_SPEED_DISTANCE:
                return setMetricSpeedDistance((Boolean) value);
            case METRIC_TEMPERATURE:
                return setMetricTemperature((Boolean) value);
            case METRIC_WEIGHT:
                return setMetricWeight((Boolean) value);
            case METRIC_TYRE_PRESSURE:
                return false;
            case TIME_ZONE:
                return setTimeZone((TimeZone) value);
            default:
                Log.w("getCfgValue unexpected", cfgType);
                return false;
        }
    }

    /**
     * Stored as 1 or 0, not as a JSON boolean; the return value is whatever put reports. The other
     * metric setters follow the same form.
     */
    public boolean setMetricSpeedDistance(boolean metric) {
        return put("speed_distance", (metric ? 1 : 0));
    }

    public boolean setMetricTemperature(boolean metric) {
        return put("temperature", (metric ? 1 : 0));
    }

    public boolean setMetricWeight(boolean metric) {
        return put("weight", (metric ? 1 : 0));
    }

    /**
     * Private, unlike the other metric setters, so from outside, elevation can be set only through
     * setCfgValue.
     */
    private boolean setMetricElevation(boolean metric) {
        return put("elevation", (metric ? 1 : 0));
    }

    /**
     * Stores the zone's ID string, such as "America/Denver", which getTimeZone turns back into a
     * TimeZone.
     */
    public boolean setTimeZone(@NonNull TimeZone timeZone) {
        String id = timeZone.getID();
        if (id == null)
            return false;

        return put("time_zone", id);
    }

    @Override
    public boolean supportsCfgType(@NonNull StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    /**
     * Requests the preferences asynchronously and gives the callback the built object twice.
     * onPreComplete gets it as soon as parsing succeeds, and onComplete passes the same instance
     * on.
     */
    public static void fetch(@NonNull final CloudId cloudId, @NonNull final CloudObject.CloudObjectCallback<CloudDisplayPreferences> callback) {
        CloudUrl url = CloudServerType.getUsersDisplayPreferencesUrl(cloudId.getUserClIdInt(),
                cloudId.getCloudServerType());
        CloudRequest getRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetch");

        getRequest.executeAsync(new NetResult.NetResultCallback() {

            // Set only in onPreComplete, so onComplete forwards whatever that call produced, which
            // is null when the request failed or had no JSON object body.
            @Nullable
            CloudDisplayPreferences cloudDisplayPreferences;

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                JSONObject json = result.getJSONObject();

                // A successful response whose body is not a JSON object counts as a failure here
                // as well.
                boolean ok = result.success() && json != null;

                Log.ve(TAG, ok, "<< CloudRequest GET onPreComplete in fetch", result);
                if (ok) {
                    cloudDisplayPreferences = create(cloudId, json);
                    callback.onPreComplete(result, cloudDisplayPreferences);
                } else {
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                // ok only picks the log level; the callback gets the stored instance either way.
                boolean ok = result.success() && result.getJSONObject() != null;
                Log.ve(TAG, ok, "<< CloudRequest GET onComplete in fetch", result);
                callback.onComplete(result, cloudDisplayPreferences);
            }
        });
    }

    @NonNull
    private static CloudDisplayPreferences create(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        return new CloudDisplayPreferences(cloudId, json);
    }

}
