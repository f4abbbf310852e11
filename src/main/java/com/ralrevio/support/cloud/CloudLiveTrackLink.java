/*
 * Wraps one live-tracking share link held by the cloud, with its token, URL and expiry, and sends
 * the create, list and delete requests for such links. The static sendCreate and sendGetAll build
 * a CloudRequest against the live-track-links URL of the account's server and run it
 * asynchronously. They turn each JSON object in the reply into an instance through create, which
 * rejects objects lacking a token or url. Each reply callback builds its result in onPreComplete
 * and keeps it in a field of the anonymous callback, so onComplete relies on onPreComplete having
 * run first to pass the same object or list on.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLiveTrackLink extends CloudObject {

    private static final String TAG = "CloudLiveTrackLink";

    /**
     * Token and URL are read out of the JSON once by create and checked there for null, so for
     * objects built through create these getters never return null.
     */
    private final String mToken;

    private final String mUrl;

    public CloudLiveTrackLink(CloudId cloudId, JSONObject json, String token, String url) {
        super(cloudId, json);

        mToken = token;
        mUrl = url;
    }

    public TimeInstant getExpiresAt() {
        return getTimeInstant("expires_at");
    }

    public String getToken() {
        return mToken;
    }

    public String getUrl() {
        return mUrl;
    }

    public void sendDelete(NetResult.NetResultCallback callback) {
        Log.v(TAG, "sendDelete");

        int objectCloudId = getClIdInt();
        // A non-positive cloud id means the link has no server id yet; both callback stages get
        // INVALID_JSON at once and no request is sent.
        if (objectCloudId <= 0) {
            Log.e(TAG, "sendDelete no objectCloudId");
            if (callback != null) {
                callback.onPreComplete(NetResult.INVALID_JSON);
                callback.onComplete(NetResult.INVALID_JSON);
            }
            return;
        }

        // The overload that takes an id addresses this single link, not the collection URL used by
        // sendCreate and sendGetAll.
        final CloudUrl url = CloudServerType.getLiveTrackLinksUrl(objectCloudId, getCloudServerType());
        final CloudRequest request = new CloudRequest(url, 2, getCloudId().getAccessToken(), TAG);
        request.executeAsync(callback);
    }

    @Override
    public String toString() {
        return "CloudLiveTrackLink [" + getToken() + " " + getExpiresAt() + "]";
    }

    public static void sendCreate(final CloudId cloudId, TimeInstant expiryTime, final CloudObjectCallback<CloudLiveTrackLink> callback) {
        final CloudUrl url = CloudServerType.getLiveTrackLinksUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        final JSONObject request_json = new JSONObject();
        // A null expiry is sent as an explicit JSON null, so the "expires_at" key is always
        // present in the body.
        if (expiryTime != null)
            JsonHelper.put(request_json, "expires_at", getTimeStrFromTimeInstant(expiryTime));
        else
            JsonHelper.put(request_json, "expires_at", JSONObject.NULL);
        request.set(request_json);

        Log.v(TAG, ">> CloudRequest POST in sendCreate");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Set in onPreComplete and read in onComplete; it stays null when the reply failed,
            // carried no JSON object, or create rejected it for lacking token or url, so a
            // successful result can still arrive with a null link.
            CloudLiveTrackLink cloudLiveTrackLink;

            @Override
            public void onPreComplete(NetResult result) {
                JSONObject json = result.getJSONObject();

                final boolean ok = result.success() && (json != null);
                Log.ve(TAG, ok, "<< CloudRequest POST onPreComplete in sendCreate", result);

                if (ok) {
                    cloudLiveTrackLink = create(cloudId, json);

                    if (callback != null)
                        callback.onPreComplete(result, cloudLiveTrackLink);
                } else {
                    if (callback != null)
                        callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudRequest POST onComplete in sendCreate", result);
                if (callback != null)
                    callback.onComplete(result, cloudLiveTrackLink);
            }
        });
    }

    public static void sendGetAll(final CloudId cloudId, final CloudObjectsCallback<CloudLiveTrackLink> callback) {
        final CloudUrl url = CloudServerType.getLiveTrackLinksUrl(cloudId.getCloudServerType());
        // Unlike sendCreate, this method uses callback without a null check, so callers must pass
        // one.
        final CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in sendGetAll");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Filled in onPreComplete and passed to both stages; on failure it goes out empty
            // rather than null.
            final Array<CloudLiveTrackLink> cloudLiveTrackLinks = new Array<>();

            @Override
            public void onComplete(NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudRequest GET onComplete in sendGetAll", result);
                callback.onComplete(result, cloudLiveTrackLinks);
            }

            @Override
            public void onPreComplete(NetResult result) {
                JSONArray jsonArray = result.getJSONArray();

                final boolean ok = result.success() && (jsonArray != null);
                Log.ve(TAG, ok, "<< CloudRequest GET onPreComplete in sendGetAll", result);

                if (!ok) {
                    callback.onPreComplete(result, cloudLiveTrackLinks);
                    return;
                }

                if (ok) {
                    final int count = jsonArray.length();

                    // Bad entries are skipped one at a time with a log line instead of failing the
                    // whole list: a three-element reply whose second object lacks "url" yields a
                    // list of two.
                    for (int i = 0; i < count; ++i) {
                        try {
                            JSONObject jsob = jsonArray.getJSONObject(i);
                            if (jsob == null) {
                                Log.e(TAG, "sendGetAll no json at", i);
                                continue;
                            }

                            CloudLiveTrackLink cloudLiveTrackLink = create(cloudId, jsob);
                            if (cloudLiveTrackLink == null) {
                                Log.e(TAG, "onPreComplete create FAILED");
                                continue;
                            } else {
                                cloudLiveTrackLinks.add(cloudLiveTrackLink);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "sendGetAll Exception", e);
                            e.printStackTrace();
                            continue;
                        }
                    }
                }

                callback.onPreComplete(result, cloudLiveTrackLinks);
            }
        });
    }


    /**
     * Returns null rather than throwing when "token" or "url" is absent; the callers treat null as
     * a failed or skipped item.
     */
    private static CloudLiveTrackLink create(CloudId cloudId, JSONObject json) {

        final String token = JsonHelper.optString(json, "token");
        if (token == null) {
            Log.e(TAG, "create no token");
            return null;
        }

        final String url = JsonHelper.optString(json, "url");
        if (url == null) {
            Log.e(TAG, "create no url");
            return null;
        }

        return new CloudLiveTrackLink(cloudId, json, token, url);
    }
}
