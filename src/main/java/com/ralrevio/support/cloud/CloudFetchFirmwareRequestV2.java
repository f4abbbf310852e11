/*
 * Builds a firmware update request for one device, posts it to the cloud and reports the parsed
 * response through an optional callback. fetch checks the current CloudId and its inputs first,
 * and returns false without sending anything if any check fails. The list flag picks both the URL
 * and the key that wraps the request body. A true return only means the request was started; its
 * outcome arrives later in the callback.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.crux.utility.CruxWahooSerialNumberUtils;

import org.json.JSONArray;

public class CloudFetchFirmwareRequestV2 extends JsonObject
{

    private final static String TAG = "CloudFetchFirmwareRequestV2";

    /**
     * Performs a firmware update request to the cloud.
     * @param productType the type of device
     * @param hardwareVersion the hardware version of the device
     * @param serialNumber the serial number of the device (can be null)
     * @param useFirmwareListUpdate true if we want to perform a firmware update list request rather than a single firmware update request
     * @param callback receives the result (can be null)
     */
    public boolean fetch(ProductType productType, String hardwareVersion, String serialNumber, boolean useFirmwareListUpdate, final CloudObject.CloudObjectCallback<CloudFetchFirmwareResultV2> callback)
    {
        CloudId cloudId = CloudId.getCurrent();

        // Without a current CloudId there is no access token or server type, so nothing is sent.
        if (cloudId == null)
        {
            Log.v(TAG, "send no cloudId");
            return false;
        }

        Integer cloudProductType = CruxWahooProductTypeUtils.fromProductType(productType);

        // A product type with no cloud mapping (null) is rejected, and so is the value 0xFFFF.
        if ((cloudProductType == null) || (cloudProductType == 0xFFFF))
        {
            return false;
        }

        CloudUrl url;
        if(useFirmwareListUpdate) {
            url = CloudServerType.getFirmwareUpdateListRequestsUrl(cloudId.getCloudServerType());
        } else {
            url = CloudServerType.getFirmwareUpdateRequestsUrl(cloudId.getCloudServerType());
        }
        CloudRequest r = new CloudRequest(url, 1,
                cloudId.getAccessToken(), TAG);

        final JsonObject firmwareUpdateRequestJson = new JsonObject();
        firmwareUpdateRequestJson.put("product_type", cloudProductType);

        // The hardware version must be a decimal integer string: "3" becomes 3, while "3.1", "" or
        // null throw NumberFormatException, which is logged before fetch returns false.
        try
        {
            firmwareUpdateRequestJson.put("hardware_version", Integer.valueOf(hardwareVersion));
        }
        catch (NumberFormatException e)
        {
            Log.e(TAG, e, "fetch >> hardware_version is not a number: " + hardwareVersion);
            return false;
        }

        // A null serial number is left out of the body. Otherwise the corrected form is sent when
        // the utility returns one, else the string as given.
        if (serialNumber != null)
        {
            String correctedSerialNumber = CruxWahooSerialNumberUtils.getCorrectedSerialNumber(cloudProductType, serialNumber, hardwareVersion);

            if(correctedSerialNumber != null){
                firmwareUpdateRequestJson.put("serial_number", correctedSerialNumber);
            }
            else {
                firmwareUpdateRequestJson.put("serial_number", serialNumber);
            }
        }

        // verbose is sent as the string "true", not as a JSON boolean.
        firmwareUpdateRequestJson.put("verbose", "true");

        final JsonObject firmwareRequestJson = new JsonObject();
        // The wrapper key follows the same flag as the URL choice, so a list body always goes to
        // the list endpoint and a single body to the single one.
        if(useFirmwareListUpdate) {
            firmwareRequestJson.put("firmware_update_list_request", firmwareUpdateRequestJson.getRaw());
        } else {
            firmwareRequestJson.put("firmware_update_request", firmwareUpdateRequestJson.getRaw());
        }
        r.set(firmwareRequestJson.getRaw());

        Log.v(TAG, ">> CloudRequest POST in fetch");

        r.executeAsync(new NetResult.NetResultCallback() {

            // Filled in onPreComplete and read in onComplete, so both callback calls see the same
            // parsed result, or null if it was never built.
            @Nullable
            CloudFetchFirmwareResultV2 result;

            @Override
            public void onPreComplete(@NonNull NetResult netResult) {
                // The response body is expected to be a JSON array; a successful response with any
                // other body counts as a failure here.
                JSONArray json = netResult.getJSONArray();

                boolean ok = netResult.success() && (json != null);

                Log.ve(TAG, ok, "<< CloudRequest POST onPreComplete in fetch", netResult);
                if (ok) {
                    result = CloudFetchFirmwareResultV2.create(cloudId, json);
                    // The callback is optional, so every call to it is guarded.
                    if (callback != null) {
                        callback.onPreComplete(netResult, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onPreComplete(netResult, null);
                    }
                }
            }

            @Override
            public void onComplete(@NonNull NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest POST onComplete in fetch", netResult);
                if (callback != null) {
                    callback.onComplete(netResult, result);
                }
            }
        });

        // Reaching here means the request was dispatched; success or failure is reported only
        // through the callback.
        return true;
    }
}
