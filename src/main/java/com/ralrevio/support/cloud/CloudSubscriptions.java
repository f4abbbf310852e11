/*
 * Holds the user's subscription JSON from the cloud and turns its "status" string into an integer
 * code through CruxWahooCloudSubscriptionStatus. The static fetch requests the subscriptions URL
 * for the CloudId's server type and, when the response succeeds with a JSON body, builds an
 * instance through create. The same instance, or null, goes to both the pre-complete and the
 * complete callbacks.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooCloudSubscriptionStatus;

import org.json.JSONObject;

public class CloudSubscriptions extends CloudObject {

    private static final String TAG = "CloudSubscriptions";

    private CloudSubscriptions(@NonNull CloudId cloudId, @NonNull JSONObject obj) {
        super(cloudId, obj);
    }

    public int getSubscriptionStatus() {
        // A missing status becomes an empty string, so from_json_string always receives a non-null
        // value; what code that maps to is decided there.
        @NonNull String status = getString("status", "");
        return CruxWahooCloudSubscriptionStatus.from_json_string(status);
    }

    @Override
    public String toString() {
        return TAG + " []";
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Create Static
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static CloudSubscriptions create(@NonNull CloudId cloudId, @NonNull JSONObject obj) {
        return new CloudSubscriptions(cloudId, obj);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Async static
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void fetch(@NonNull final CloudId cloudId, @NonNull final CloudObjectCallback<CloudSubscriptions> callback) {
        // Unlike the per-user share settings URL, this one takes no user id; the request carries
        // only the access token.
        CloudUrl url = CloudServerType.getUserSubscriptionsUrl(cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
        Log.v(TAG, ">> CloudRequest GET in fetch");
        request.executeAsync(new NetResult.NetResultCallback() {
            // Set in onPreComplete and read in onComplete; it stays null when the response failed
            // or had no JSON body.
            CloudSubscriptions cloudSubscriptions;
            @Override
            public void onPreComplete(@NonNull NetResult result) {
                JSONObject jsonRsp = result.getJSONObject();
                boolean hasData = result.success() && jsonRsp != null;
                Log.ve(TAG, hasData, "<< CloudRequest GET onPreComplete in fetch", result);

                if (hasData) {
                    cloudSubscriptions = CloudSubscriptions.create(cloudId, jsonRsp);
                    callback.onPreComplete(result, cloudSubscriptions);
                } else {
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                boolean hasData = result.success() && result.getJSONObject() != null;
                Log.ve(TAG, hasData, "<< CloudRequest GET onComplete in fetch", result);
                // Hands over the instance from onPreComplete without parsing again; hasData only
                // chooses the log level.
                callback.onComplete(result, cloudSubscriptions);
            }
        });
    }
}
