/*
 * Wraps one heart-rate zone configuration from the cloud as JSON. It is read through typed getters
 * and edited through setters that write into getJson(). Instances come only from create, which
 * runs fixNumber over seven numeric keys before wrapping. create is reached from fetchAll, which
 * builds a list, and from fetchPrimary, which builds a single config; both run asynchronously and
 * keep their result in a field of an anonymous callback, so onComplete can hand the caller what
 * onPreComplete built. As a cfg provider it maps six StdCfgType values onto the zone 1 to 4
 * ceilings, maximum and resting keys, and save posts getJson() to the user's zone URL.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class CloudHeartrateZoneCfg extends CloudObject implements CloudCfgProvider
{
    /**
     * Passed to every log call in this class, to each CloudRequest, and to the number checks in
     * getJson and create.
     */
    private static final String TAG = "CloudHeartrateZoneCfg";

    /**
     * Private, so create is the only path to an instance and every fetched config has had its
     * numeric keys passed through fixNumber first.
     */
    private CloudHeartrateZoneCfg(@NonNull CloudId cloudId, @NonNull JSONObject json)
    {
        super(cloudId, json);
    }

    @Nullable
    public Double getAge()
    {
        // Read as a Double from the age key, so unlike the other numeric getters it can carry a
        // fraction; the result is nullable.
        return getDouble("age");
    }

    // =============================================================================================

    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
            StdCfgType.HR_ZONE_1_CEIL,
            StdCfgType.HR_ZONE_2_CEIL,
            StdCfgType.HR_ZONE_3_CEIL,
            StdCfgType.HR_ZONE_4_CEIL,

            StdCfgType.HR_MAX,
            StdCfgType.HR_RESTING
    );

    @Override
    public boolean supportsCfgType(StdCfgType cfgType)
    {
        // Membership in CFG_ITEMS decides support, and its six types are exactly the ones
        // getCfgValue and setCfgValue switch on, so zones 5 to 10 and the threshold rate are
        // reachable only through their own getters.
        return CFG_ITEMS.contains(cfgType);
    }

    @Override
    public Object getCfgValue(StdCfgType cfgType)
    {
        // Each supported type maps to one JSON key; for example HR_MAX reads the maximum key
        // through getMax.
        switch (cfgType)
        {
            case HR_ZONE_1_CEIL:
                return getZone1();
            case HR_ZONE_2_CEIL:
                return getZone2();
            case HR_ZONE_3_CEIL:
                return getZone3();
            case HR_ZONE_4_CEIL:
                return getZone4();
            case HR_MAX:
                return getMax();
            case HR_RESTING:
                return getResting();
        }
        // Any type outside CFG_ITEMS falls through to here, so callers should check
        // supportsCfgType first or treat null as unsupported.
        Log.w(TAG, "getCfgValue unexpected", cfgType);
        return null;
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value)
    {
        // The value must be a boxed Integer, because the (int) cast unboxes it; a Long, a Double
        // or null throws instead of returning false. The boolean is whatever JsonHelper.put
        // reports for the matching key.
        switch (cfgType)
        {
            case HR_ZONE_1_CEIL:
                return setZone1((int) value);
            case HR_ZONE_2_CEIL:
                return setZone2((int) value);
            case HR_ZONE_3_CEIL:
                return setZone3((int) value);
            case HR_ZONE_4_CEIL:
                return setZone4((int) value);
            case HR_MAX:
                return setMax((int) value);
            case HR_RESTING:
                return setResting((int) value);
        }
        // Unsupported types leave the JSON untouched and return false.
        Log.w(TAG, "setCfgValue unexpected", cfgType, value);
        return false;
    }

    @NonNull
    @Override
    public JSONObject getJson()
    {
        // Every setter writes through this method, so the checks below run before each put as well
        // as before save sends the object.
        final JSONObject json = super.getJson();
        // Seventeen numeric keys go through removeIfNotNumber one by one; name, participant_id,
        // primary and age are not checked here.
        removeIfNotNumber(json, "algorithm_version", TAG);
        removeIfNotNumber(json, "fitness_app_id", TAG);
        removeIfNotNumber(json, "maximum", TAG);
        removeIfNotNumber(json, "originator_type_id", TAG);
        removeIfNotNumber(json, "resting", TAG);
        removeIfNotNumber(json, "threshold_heart_rate", TAG);
        removeIfNotNumber(json, "zone_1", TAG);
        removeIfNotNumber(json, "zone_2", TAG);
        removeIfNotNumber(json, "zone_3", TAG);
        removeIfNotNumber(json, "zone_4", TAG);
        removeIfNotNumber(json, "zone_5", TAG);
        removeIfNotNumber(json, "zone_6", TAG);
        removeIfNotNumber(json, "zone_7", TAG);
        removeIfNotNumber(json, "zone_8", TAG);
        removeIfNotNumber(json, "zone_9", TAG);
        removeIfNotNumber(json, "zone_10", TAG);
        removeIfNotNumber(json, "zone_count", TAG);
        return json;
    }

    public Integer getMax()
    {
        return getInteger("maximum");
    }

    public String getName()
    {
        return getString("name");
    }

    public Integer getOriginatorTypeId()
    {
        return getInteger("originator_type_id");
    }

    public Integer getParticipantID()
    {
        return getInteger("participant_id");
    }

    public Integer getResting()
    {
        return getInteger("resting");
    }

    public Integer getThresholdHeartRate()
    {
        return getInteger("threshold_heart_rate");
    }

    public Integer getZone1()
    {
        return getInteger("zone_1");
    }

    public Integer getZone10()
    {
        return getInteger("zone_10");
    }

    public Integer getZone2()
    {
        return getInteger("zone_2");
    }

    public Integer getZone3()
    {
        return getInteger("zone_3");
    }

    public Integer getZone4()
    {
        return getInteger("zone_4");
    }

    public Integer getZone5()
    {
        return getInteger("zone_5");
    }

    public Integer getZone6()
    {
        return getInteger("zone_6");
    }

    public Integer getZone7()
    {
        return getInteger("zone_7");
    }

    public Integer getZone8()
    {
        return getInteger("zone_8");
    }

    public Integer getZone9()
    {
        return getInteger("zone_9");
    }

    public Integer getZoneCount()
    {
        // Read as stored; nothing in this class ties it to how many zone_N keys are actually set.
        return getInteger("zone_count");
    }

    @Override
    public void save(@Nullable NetResult.NetResultCallback netResultCallback)
    {
        Log.v(TAG, "save");

        final CloudId cloudId = getCloudId();

        // The URL is built from the user's int id and this object's server type, and the body is
        // the filtered getJson(); the result reaches netResultCallback asynchronously, and that
        // callback may be null.
        CloudUrl url = CloudServerType.getHrZonesUrl(cloudId.getUserClIdInt(), getCloudServerType());
        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        request.set(getJson());
        request.executeAsync(netResultCallback);
    }

    /**
     * @return true if set as primary zone.
     */
    public boolean isPrimary()
    {
        // A config without the primary key counts as not primary.
        return getBoolean("primary", false);
    }

    @Override
    public String toString()
    {
        // Returns a fixed text with no field values, so logging an instance shows none of its zone
        // data.
        return "CloudHeartrateZoneCfg []";
    }

    public boolean setMax(int bpm)
    {
        // Writes into the object getJson returns, after its number checks have run; the boolean
        // comes from JsonHelper.put.
        return JsonHelper.put(getJson(), "maximum", bpm);
    }

    public boolean setResting(int bpm)
    {
        return JsonHelper.put(getJson(), "resting", bpm);
    }

    public boolean setZone1(int bpm)
    {
        return JsonHelper.put(getJson(), "zone_1", bpm);
    }

    public boolean setZone2(int bpm)
    {
        return JsonHelper.put(getJson(), "zone_2", bpm);
    }

    public boolean setZone3(int bpm)
    {
        return JsonHelper.put(getJson(), "zone_3", bpm);
    }

    /**
     * Reachable from outside only through setCfgValue with HR_ZONE_4_CEIL.
     */
    private boolean setZone4(int bpm)
    {
        return JsonHelper.put(getJson(), "zone_4", bpm);
    }

    public boolean setZone5(int bpm)
    {
        // Not reachable through setCfgValue, since zone 5 is not in CFG_ITEMS.
        return JsonHelper.put(getJson(), "zone_5", bpm);
    }

    // =============================================================================================
    // =============================================================================================
    // =============================================================================================

    /**
     * Fetch this users HR Zone configurations
     */
    public static void fetchAll(@NonNull final CloudId cloudId, @NonNull final CloudObjectsCallback<CloudHeartrateZoneCfg> cloudObjectsCallback)
    {
        // The URL depends only on the server type, unlike fetchPrimary and save, which also pass
        // the user's id.
        CloudUrl url = CloudServerType.getHrZoneCfgsUrl(cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetchAll");

        request.executeAsync(new NetResult.NetResultCallback()
        {
            // Shared by the two callbacks: it is filled in onPreComplete and handed over unchanged
            // in onComplete, so it stays empty if the response carried no array.
            final Array<CloudHeartrateZoneCfg> mCloudHeartrateZones = new Array<>();

            @Override
            public void onPreComplete(@NonNull NetResult netResult)
            {
                final JSONArray jsonzones = netResult.getJSONArray();

                // Returning here means the caller's onPreComplete is not called for this response;
                // onComplete still passes the empty list.
                if (jsonzones == null) return;
                
                for (int i = 0; i < jsonzones.length(); i++)
                {
                    JSONObject jsonzone = null;
                    // An element that is not an object leaves jsonzone null, so it is skipped
                    // below rather than ending the loop.
                    try
                    {
                        jsonzone = jsonzones.getJSONObject(i);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Checked per element, so on a failed result nothing is added even if the
                    // array parsed; for example, three objects with success true give a list of
                    // three.
                    final boolean success = netResult.success() && jsonzone != null;

                    Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetchAll", netResult);

                    if (success)
                    {
                        mCloudHeartrateZones.add(create(cloudId, jsonzone));
                    }
                }

                // The caller gets the list only after the whole array has been scanned.
                cloudObjectsCallback.onPreComplete(netResult, mCloudHeartrateZones);
            }

            @Override
            public void onComplete(@NonNull NetResult netResult)
            {
                final boolean success = netResult.success();

                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetchAll", netResult);

                // The success flag only feeds the log call; the list is passed whether or not the
                // request succeeded.
                cloudObjectsCallback.onComplete(netResult, mCloudHeartrateZones);
            }
        });
    }

    /**
     * Fetch the primary HR zone configuration if present
     */
    public static void fetchPrimary(@NonNull final CloudId cloudId,@NonNull final CloudObjectCallback<CloudHeartrateZoneCfg> cloudObjectCallback)
    {
        // Built with the same URL helper and arguments as save.
        CloudUrl url = CloudServerType.getHrZonesUrl(cloudId.getUserClIdInt(),cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetchPrimary");

        request.executeAsync(new NetResult.NetResultCallback()
        {
            // Stays null unless onPreComplete parsed an object, and is what onComplete reports.
            CloudHeartrateZoneCfg mCloudHeartrateZoneCfg;

            @Override
            public void onPreComplete(@NonNull NetResult netResult)
            {
                final JSONObject jsonObject = netResult.getJSONObject();

                final boolean success = netResult.success() && jsonObject != null;

                Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetchPrimary", netResult);

                // A failed request, or a body without a JSON object, gives the caller null rather
                // than an empty config.
                if (success)
                {
                    mCloudHeartrateZoneCfg = create(cloudId, jsonObject);
                    cloudObjectCallback.onPreComplete(netResult, mCloudHeartrateZoneCfg);
                }
                else
                {
                    cloudObjectCallback.onPreComplete(netResult, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult netResult)
            {
                // Recomputed only for logging; onComplete forwards whatever onPreComplete stored,
                // null included.
                final boolean success = netResult.success() && (netResult.getJSONObject() != null);

                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetchPrimary", netResult);

                cloudObjectCallback.onComplete(netResult, mCloudHeartrateZoneCfg);
            }
        });
    }

    @NonNull
    private static CloudHeartrateZoneCfg create(@NonNull CloudId cloudId, JSONObject json)
    {
        // Seven keys pass through fixNumber with 0 as its last argument before wrapping; zones 6
        // to 10, the threshold rate and zone_count are left as received.
        fixNumber(json, "zone_1", 0, TAG);
        fixNumber(json, "zone_2", 0, TAG);
        fixNumber(json, "zone_3", 0, TAG);
        fixNumber(json, "zone_4", 0, TAG);
        fixNumber(json, "zone_5", 0, TAG);
        fixNumber(json, "maximum", 0, TAG);
        fixNumber(json, "resting", 0, TAG);

        return new CloudHeartrateZoneCfg(cloudId, json);
    }
}
