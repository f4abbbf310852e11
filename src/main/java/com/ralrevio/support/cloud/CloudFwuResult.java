/*
 * Reports the outcome of a firmware update to the cloud without blocking the caller. Both send
 * overloads check for a network, the current CloudId and CloudApp, and a device cloud id, and
 * return silently if any is missing. They differ only in how the device id is looked up: by
 * product type alone, or by serial number and sensor id. The body is wrapped under
 * firmware_update_result and sent to the app's firmware update results URL on a background
 * AsyncTask, whose completion only logs the outcome. fromCruxRnnrFwuResult converts a crux
 * download result code into a value that can be passed as cloudFwuResultType.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.database.StdCfgSensor;

/**
 * Helper class to send a Firmware Update Result to the Cloud
 */

public class CloudFwuResult extends JsonObject {

    private static final String TAG = "CloudFwuResult";

    /**
     * Looks the device up by product type only, passing null as the serial number; a lookup result
     * of -1 means no cloud device is known, and nothing is sent.
     */
    public static void send(
            Context context,
            int productType,
            int cloudFwuResultType,
            Integer upgradeType) {

        if (!NetworkChecker.isNetworkAvailable(context, false)) {
            Log.v(TAG, "send no network");
            return;
        }

        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return;
        }

        final CloudApp cloudApp = CloudApp.getCurrent();
        if (cloudApp == null) {
            Log.v(TAG, "send no cloudApp");
            return;
        }

        final int deviceCloudId = StdCfgSensor.getCloudDeviceId(null, productType);

        if (deviceCloudId == -1) {
            Log.w(TAG, "send no deviceCloudId");
            return;
        }

        // app_version is the app's version name and os_version is the SDK level as a string such
        // as "30"; device_id and firmware_update_result_type go in as numbers.
        final JsonObject jsonObject = new JsonObject();

        jsonObject.put("app_version", AppEnv.getVersionName(context));
        jsonObject.put("os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        jsonObject.put("device_id", deviceCloudId);
        jsonObject.put("firmware_update_result_type", cloudFwuResultType);

        // A null upgradeType omits the field rather than sending null.
        if (upgradeType != null)
            jsonObject.put("upgrade_type", upgradeType);

        final JsonObject postObj = new JsonObject();

        postObj.put("firmware_update_result", jsonObject.getRaw());

        final CloudUrl url = CloudServerType.getAppsFirmwareUpdateResultsUrl(cloudApp.getClIdInt(), cloudId.getCloudServerType());
        final CloudRequest cloudRequest = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set(postObj.getRaw());

        // The request runs in onBackground, off the caller's thread, so send returns before the
        // server answers and gives the caller no success or failure result.
        AsyncTask<CloudRequest, Void, NetResult> asyncTask = new AsyncTask<CloudRequest, Void, NetResult>(TAG, "send") {

            @Override
            protected NetResult onBackground(CloudRequest... cloudRequests) {
                return cloudRequests[0].executeSync();
            }

            @Override
            protected void onComplete(NetResult netResult, boolean cancelled) {
                // The log level depends on success; a null result counts as a failure.
                Log.ve(TAG, netResult != null && netResult.success(), "send complete netResult=" + netResult);
            }
        };

        asyncTask.start(cloudRequest);
    }

    /**
     * Follows the same flow as the product-type overload, but the sensor id must be non-null and
     * is combined with the serial number to find the device.
     */
    public static void send(
            Context context,
            String serialNumber,
            CruxBoltSensorId sensorId,
            int cloudFwuResultType,
            Integer upgradeType) {

        if (!NetworkChecker.isNetworkAvailable(context, false)) {
            Log.v(TAG, "send no network");
            return;
        }

        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return;
        }

        final CloudApp cloudApp = CloudApp.getCurrent();
        if (cloudApp == null) {
            Log.v(TAG, "send no cloudApp");
            return;
        }

        if (sensorId == null) {
            Log.e(TAG, "send no sensor id");
            return;
        }

        final int deviceCloudId = StdCfgSensor.getCloudDeviceId(serialNumber, sensorId);

        if (deviceCloudId == -1) {
            Log.w(TAG, "send no deviceCloudId");
            return;
        }

        final JsonObject jsonObject = new JsonObject();

        jsonObject.put("app_version", AppEnv.getVersionName(context));
        jsonObject.put("os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        jsonObject.put("device_id", deviceCloudId);
        jsonObject.put("firmware_update_result_type", cloudFwuResultType);

        if (upgradeType != null)
            jsonObject.put("upgrade_type", upgradeType);

        final JsonObject postObj = new JsonObject();

        postObj.put("firmware_update_result", jsonObject.getRaw());

        final CloudUrl url = CloudServerType.getAppsFirmwareUpdateResultsUrl(cloudApp.getClIdInt(), cloudId.getCloudServerType());
        final CloudRequest cloudRequest = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set(postObj.getRaw());

        AsyncTask<CloudRequest, Void, NetResult> asyncTask = new AsyncTask<CloudRequest, Void, NetResult>(TAG, "send") {

            @Override
            protected NetResult onBackground(CloudRequest... cloudRequests) {
                return cloudRequests[0].executeSync();
            }

            @Override
            protected void onComplete(NetResult netResult, boolean cancelled) {
                Log.ve(TAG, netResult != null && netResult.success(), "send complete netResult=" + netResult);
            }
        };

        asyncTask.start(cloudRequest);
    }

    // Maps a crux download result code to a cloud firmware update result type
    public static int fromCruxRnnrFwuResult(int downloaderDownloadResultProduction) {
        // Several codes share a result: for example, 0 and 26 both give 1, and 24 gives 0. Any
        // code without a case, such as 28 or a negative value, falls to the default and yields
        // 255.
        switch (downloaderDownloadResultProduction) {
            case 0:
            case 26:
                return 1;
            case 1:
            case 2:
            case 10:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
                return 4;
            case 3:
                return 18;
            case 4:
                return 2;
            case 5:
            case 6:
            case 9:
                return 8;
            case 7:
                return 11;
            case 8:
                return 7;
            case 11:
            case 14:
            case 17:
            case 20:
            case 21:
            case 23:
            case 27:
                return 6;
            case 22:
                return 3;
            case 24:
            case 25:
                return 0;
            default:
                return 255;
        }
    }
}
