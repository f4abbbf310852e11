/*
 * Asks the cloud which firmware updates apply to a given device and wraps each returned JSON
 * object as a CloudFwuRequests, whose getters read the file url and version from that object.
 * fetch builds a request body nested under firmware_update_request and sends it synchronously,
 * with the current CloudId's access token, to the server type's firmware update requests URL. It
 * then turns the JSON array reply into a list. It must run on a worker thread and blocks until the
 * reply arrives.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A firmware update available from the cloud.
 */

public class CloudFwuRequests extends CloudObject {

    private static final String TAG = "CloudFwuRequests";

    protected CloudFwuRequests(CloudId cloudId, JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    public String getFileUrl() {
        return queryString("file:url");
    }

    public String getVerion() {
        return queryString("version");
    }

    @Override
    public String toString() {
        return "CloudFwuRequests[ clId=" + getClIdInt() + " " + getVerion() + " " + getFileUrl() + " ]";
    }

    /**
     * Returns null when there is no current CloudId, when the product type is 14, or when the
     * request fails or the reply is not a JSON array; a successful empty reply gives an empty
     * list.
     */
    public static List<CloudFwuRequests> fetch(String serialNumber,
                                               String releaseChannel,
                                               int productType,
                                               int hardwareVersion,
                                               boolean allow_partial,
                                               String from_version) {
        ThreadChecker.assertWorker();

        final long startMs = TimePeriod.upTimeMs();

        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return null;
        }

        // 14 is the unknown product type
        if (productType == 14) {
            Log.e(TAG, "send UNKNOWN product type");
            return null;
        }

        final JsonObject innerJsonObject = new JsonObject();
        // Numbers and the flag are sent as strings, so product type 3 becomes "3" and a true flag
        // becomes "true".
        innerJsonObject.put("product_type", String.valueOf(productType));
        innerJsonObject.put("hardware_version", String.valueOf(hardwareVersion));

        if (serialNumber != null)
            innerJsonObject.put("serial_number", serialNumber);

        // A null or empty channel leaves the field out entirely; any other value is lowercased, so
        // "Beta" is sent as "beta".
        if (releaseChannel != null && !releaseChannel.isEmpty())
            innerJsonObject.put("release_channel", releaseChannel.toLowerCase());

        // Partial updates are requested only when the flag is set and a starting version is given;
        // a true flag with a null from_version sends neither field.
        if (allow_partial && from_version != null) {
            innerJsonObject.put("allow_partial", String.valueOf(allow_partial));
            innerJsonObject.put("from_version", from_version);
        }

        final JsonObject outerJsonObject = new JsonObject();
        outerJsonObject.put("firmware_update_request", innerJsonObject.getRaw());

        final CloudUrl cloudUrl = CloudServerType.getFirmwareUpdateRequestsUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        request.set(outerJsonObject.getRaw());

        final NetResult netResult = request.executeSync();
        final JSONArray jResponse = netResult.getJSONArray();
        if (netResult.success() && jResponse != null) {
            final List<CloudFwuRequests> fetched = new ArrayList<>();

            final int count = jResponse.length();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject jobj = jResponse.getJSONObject(i);
                    if (jobj != null) {
                        fetched.add(new CloudFwuRequests(cloudId, jobj));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "fetch create", e);
                    e.printStackTrace();
                }
            }

            Log.v(TAG, "fetch", netResult, fetched.size(), "took", TimePeriod.upTimeElapsedMs(startMs) + " ms");

            return fetched;
        }

        Log.e(TAG, "fetch executeSync FAILED", netResult);
        return null;
    }
}
