/*
 * Fetches the list of GPS position assistance files from the cloud and wraps each returned JSON
 * object as a CloudGpsPosAssFile, whose url getter reads from that object. fetch makes a blocking
 * request on a worker thread with the given CloudId's access token. It then hands the JSON array
 * reply to processNetResult, which can also be called on its own with an array already in hand.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGpsPosAssFile extends CloudObject {

    private static final String TAG = "CloudGpsPosAssFile";

    protected CloudGpsPosAssFile(CloudId cloudId, JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    public String getPosAssFileUrl() {
        return queryString("file:url");
    }

    @Override
    public String toString() {
        return "CloudGpsPosAssFile[clId=" + getClIdInt()  + "]";
    }

    /**
     * Return a list of CloudGpsPosAssFile objects which can be used to perform AGPS fetches.
     */
    public static List<CloudGpsPosAssFile> fetch(CloudId cloudId) {
        // The CloudId must be non-null, since its server type and access token are read directly.
        ThreadChecker.assertWorker();

        final long startMs = TimePeriod.upTimeMs();

        final CloudUrl gpsAssFetchUrl = CloudServerType.getGpsPosAssFilesUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(gpsAssFetchUrl, 3, cloudId.getAccessToken(), TAG);
        final NetResult netResult = request.executeSync();

        final JSONArray jResponse = netResult.getJSONArray();
        // Null is returned when the request fails or the reply is not an array, while a successful
        // empty array gives an empty list.
        if (netResult.success() && jResponse != null) {
            final List<CloudGpsPosAssFile> fetched = processNetResult(jResponse, cloudId);
            Log.v(TAG, "fetch", netResult, fetched.size(), "took", TimePeriod.upTimeElapsedMs(startMs) + " ms");
            return fetched;
        }

        Log.e(TAG, "fetchAll executeSync FAILED", netResult);
        return null;

    }

    /**
     * Entries that are not JSON objects are logged and skipped, so the result can be shorter than
     * the array but is never null.
     */
    public static List<CloudGpsPosAssFile> processNetResult(JSONArray jResponse, CloudId cloudId) {
        final List<CloudGpsPosAssFile> fetched = new ArrayList<>();

        final int count = jResponse.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jobj = jResponse.getJSONObject(i);
                if (jobj != null) {
                    fetched.add(new CloudGpsPosAssFile(cloudId, jobj));
                }

            } catch (JSONException e) {
                Log.e(TAG, "create", e);
                e.printStackTrace();
            }
        }

        return fetched;
    }
}
