/*
 * Asks the cloud server to upload one workout summary to a connected app and returns the status
 * string from the reply. A failed request or a reply without a JSON body gives null. The call
 * blocks and must run on a worker thread.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import org.json.JSONObject;

public class KConnectedAppUtils {
    private static final String TAG = "KConnectedAppUtils";

    public static String requestSummaryUpload(
            @NonNull CloudId cloudId,
            long connAppClId,
            int summClId) {
        // executeSync blocks on the network, so this assertion stops calls from any other thread.
        ThreadChecker.assertWorker();
        Log.v(TAG, "requestSummaryUpload connAppClId=" + connAppClId, "summClId=" + summClId);
        CloudUrl url = CloudServerType.getConnectedAppSummaryUploadsUrl(cloudId.getCloudServerType());

        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        request.add("connected_app_workout_summary_upload", "connected_app_id", connAppClId);
        request.add("connected_app_workout_summary_upload", "workout_summary_id", summClId);

        NetResult result = request.executeSync();
        if (!result.success()) {
            Log.e(TAG, "requestSummaryUpload FAILED", result);
            return null;
        }

        JSONObject json = result.getJSONObject();
        if (json == null) {
            Log.e(TAG, "requestSummaryUpload no json");
            return null;
        }

        Log.v(TAG, "requestSummaryUpload json=", json);
        // optString gives an empty string, not null, when the reply has no "status" field.
        return json.optString("status");
    }
}
