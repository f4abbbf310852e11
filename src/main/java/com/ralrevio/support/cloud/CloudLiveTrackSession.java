/*
 * Holds the JSON body of a live-tracking session and sends it to the server's live-track URL.
 * create(cloudId, routeId) builds the starting body, setCloudRouteId edits it, and sendPost or
 * sendPut pass the whole JSON to the shared send with method code 1 or 0. The reply is parsed into
 * a new session object that goes to the callback, and this object is left unchanged.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;

import org.json.JSONObject;

public class CloudLiveTrackSession extends CloudObject {

    private static final String TAG = "CloudLiveTrackSession";

    private CloudLiveTrackSession(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    public void sendPost(CloudObjectCallback<CloudLiveTrackSession> callback) {
        send(1, callback);
    }

    public void sendPut(CloudObjectCallback<CloudLiveTrackSession> callback) {
        send(0, callback);
    }

    public void setCloudRouteId(int cloudRouteId) {
        // -1 clears the route by sending an explicit JSON null, whereas create just omits route_id
        // for any id of 0 or below.
        if (cloudRouteId == -1)
            put("route_id", JSONObject.NULL);
        else
            put("route_id", cloudRouteId);
    }

    private void send(final int method, final CloudObjectCallback<CloudLiveTrackSession> callback) {
        final CloudUrl url = CloudServerType.getLiveTrackUrl(getCloudServerType());
        final CloudRequest request = new CloudRequest(url, method, getCloudId().getAccessToken(), TAG);
        request.set(getJson());

        Log.v(TAG, ">> CloudRequest", method, "in save");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Null when the request fails or the reply has no JSON object; set in onPreComplete
            // and reused in onComplete.
            CloudLiveTrackSession cloudLiveTrackSession;

            @Override
            public void onPreComplete(NetResult result) {
                JSONObject json = result.getJSONObject();

                final boolean ok = result.success() && (json != null);
                Log.ve(TAG, ok, "<< CloudRequest", method, "onPreComplete in save", result);

                if (ok)
                    cloudLiveTrackSession = create(getCloudId(), json);

                if (callback != null)
                    callback.onPreComplete(result, cloudLiveTrackSession);
            }

            @Override
            public void onComplete(NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudRequest", method, "onComplete in save", result);
                if (callback != null)
                    callback.onComplete(result, cloudLiveTrackSession);
            }
        });
    }

    public static CloudLiveTrackSession create(CloudId cloudId, JSONObject json) {
        return new CloudLiveTrackSession(cloudId, json);
    }

    public static CloudLiveTrackSession create(final CloudId cloudId, int cloudRouteId) {
        JSONObject json = new JSONObject();
        // Only a positive route id adds route_id together with reverse false; for any other id the
        // body starts as an empty object.
        if (cloudRouteId > 0) {
            JsonHelper.put(json, "route_id", cloudRouteId);
            JsonHelper.put(json, "reverse", false);
        }
        return new CloudLiveTrackSession(cloudId, json);
    }
}
