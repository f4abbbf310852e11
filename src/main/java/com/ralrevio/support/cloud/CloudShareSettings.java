/*
 * Wraps a user's cloud share settings JSON and exposes three boolean sharing flags, both through
 * typed getters and setters and through the generic StdCfgType provider methods. Instances come
 * only from the static fetch, which requests the settings for the CloudId's user and passes the
 * built object to the caller's callback. The setters change only the in-memory JSON; save then
 * sends the whole JSON back to the same per-user settings URL. The show-on-map flag is stored
 * inverted under an opt-out key, so its getter and setter both negate it.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class CloudShareSettings extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudShareSettings";

    /**
     * Private, so the asynchronous fetch below is the only way to obtain an instance.
     */
    private CloudShareSettings(@NonNull CloudId cloudId, @NonNull JSONObject obj) {
        super(cloudId, obj);
    }

    public boolean isAutoUploadEnabled() {
        return getBoolean("auto_share_summaries", false);
    }

    public boolean isLiveTrackEnabled() {
        return getBoolean("livetrack_enabled", false);
    }

    public boolean isLiveTrackShowOnMap() {
        // The stored key is an opt-out, so the value is negated; with the fallback of true, a
        // missing key reads as not shown on the map, while livetrack_opt_out=false reads as true.
        return !getBoolean("livetrack_opt_out", true);
    }

    @Override
    public void save(@NonNull NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");
        CloudId cloudId = getCloudId();
        // The URL is built the same way fetch builds it, from the user id and server type, so the
        // settings go back to the user they were read for.
        CloudUrl url = CloudServerType.getShareSettingsUrl(cloudId.getUserClId(), getCloudServerType());
        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        // The complete current JSON is sent, including keys this class never touches, not just the
        // flags changed through the setters.
        request.set(getJson());
        request.executeAsync(callback);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean setAutoUploadEnabled(boolean autoUploadEnabled) {
        return put("auto_share_summaries", autoUploadEnabled);
    }

    public boolean setLiveTrackEnabled(boolean liveTrackEnabled) {
        return put("livetrack_enabled", liveTrackEnabled);
    }

    public boolean setLiveTrackShowOnMap(boolean liveTrackShowOnMap) {
        // Negated to keep the opt-out storage, so passing true writes livetrack_opt_out=false.
        return put("livetrack_opt_out", !liveTrackShowOnMap);
    }

    @Override
    @Nullable
    public Object getCfgValue(@NonNull StdCfgType cfgType) {
        // Each supported type maps to its getter, and the result is boxed to a Boolean for the
        // generic Object return.
        switch (cfgType) {
            case LIVE_TRACK_ENABLED:
                return isLiveTrackEnabled();
            case LIVE_TRACK_SHOW_ON_MAP:
                return isLiveTrackShowOnMap();
            case AUTO_UPLOAD_ENABLED:
                return isAutoUploadEnabled();
            default:
                // An unsupported type logs an assertion and yields null, so callers are expected
                // to check supportsCfgType first.
                Log.assert_(cfgType);
                return null;
        }
    }

    @Override
    public boolean setCfgValue(@NonNull StdCfgType cfgType, @Nullable Object value) {
        switch (cfgType) {
            case AUTO_UPLOAD_ENABLED:
                // The cast unboxes value, so a null or non-Boolean value throws instead of
                // returning false.
                return setAutoUploadEnabled((boolean) value);
            case LIVE_TRACK_ENABLED:
                return setLiveTrackEnabled((boolean) value);
            case LIVE_TRACK_SHOW_ON_MAP:
                return setLiveTrackShowOnMap((boolean) value);
            default:
                Log.assert_(cfgType);
                return false;
        }
    }

    @Override
    public boolean supportsCfgType(@NonNull StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    /**
     * Must list exactly the types handled in both switches above; adding a type means updating all
     * three places.
     */
    public static final Collection<StdCfgType> CFG_ITEMS =
            Arrays.asList(StdCfgType.LIVE_TRACK_SHOW_ON_MAP, StdCfgType.AUTO_UPLOAD_ENABLED, StdCfgType.LIVE_TRACK_ENABLED);

    @Override
    public String toString() {
        return "CloudShareSettings " + "[]";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Async static
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void fetch(@NonNull final CloudId cloudId, @NonNull final CloudObjectCallback<CloudShareSettings> callback) {
        CloudUrl url = CloudServerType.getShareSettingsUrl(cloudId.getUserClId(), cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in fetch");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Carries the object built in onPreComplete over to onComplete; it stays null when the
            // response had no usable data.
            CloudShareSettings cloudShareSettings;
            @Override
            public void onPreComplete(@NonNull NetResult result) {
                JSONObject jsonRsp = result.getJSONObject();
                boolean hasData = result.success() && jsonRsp != null;
                Log.ve(TAG, hasData,  "<< CloudRequest GET onPreComplete in fetch", result);

                if (hasData) {
                    cloudShareSettings = new CloudShareSettings(cloudId, jsonRsp);
                    callback.onPreComplete(result, cloudShareSettings);
                } else {
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                boolean hasData = result.success() && result.getJSONObject() != null;
                Log.ve(TAG, hasData, "<< CloudRequest GET onComplete in fetch", result);
                // Reuses the object from onPreComplete instead of parsing again, so this relies on
                // onPreComplete having run first; hasData above only picks the log level.
                callback.onComplete(result, cloudShareSettings);
            }
        });
    }
}
