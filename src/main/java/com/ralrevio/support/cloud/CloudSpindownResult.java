/*
 * Builds the JSON record of a spindown calibration for upload, either from a basic or an advanced
 * spindown result plus device and app details, or by wrapping JSON that already exists. save nests
 * the record under a "spindown_result" key and sends it synchronously to the spindown results URL
 * for the CloudId's server type, returning the NetResult to the caller.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONObject;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

public class CloudSpindownResult extends CloudObject {

    private static final String TAG = "CloudSpindownResult";

    public CloudSpindownResult(@NonNull CloudId cloudId, 
                               @NonNull SpinDown.SpinDownResult spinDownResult, 
                               @NonNull String hardwareVersion,
                               @Nullable Integer productId,
                               @Nullable Double brakeStrength,
                               @NonNull TimeInstant timestamp) {
        super(cloudId);


        // Both building constructors write the same keys in the same order; they differ only in
        // the brake_on_percent value.
        put("hardware_version", hardwareVersion);
        put("spindown_time", spinDownResult.getResultTime());
        put("app_name", StdDeviceIdManager.get().getAppCodeName());
        // productId is written exactly as passed, even when it is null.
        put("product_id", productId);

        put("offset", spinDownResult.getResultOffset());
        put("temperature", spinDownResult.getResultTemp());
        
        // A null brake strength is recorded as 0.0, so the key is always present in the uploaded
        // record.
        put("brake_strength", (brakeStrength == null) ? 0.0d : brakeStrength.doubleValue());
        // The basic spindown result carries no brake-on percentage, so a fixed 0 is written.
        put("brake_on_percent", 0);
        putTimeInstant("timestamp", timestamp);

        String firmwareVersion = spinDownResult.getFirmwareVersion();
        // Optional device details are left out entirely when null rather than being written as
        // null values.
        if (firmwareVersion != null) {
            put("firmware_version", firmwareVersion);
        }

        String serialNumber = spinDownResult.getSerialNumber();
        if (serialNumber != null) {
            put("serial_number", serialNumber);
        }
    }

    public CloudSpindownResult(@NonNull CloudId cloudId, 
                               @NonNull SpinDownAdvanced.SpinDownResult spinDownResult, 
                               @NonNull String hardwareVersion,
                               @Nullable Integer productId,
                               @Nullable Double brakeStrength,
                               double brakeOnPercent,
                               @NonNull TimeInstant timestamp) {
        super(cloudId);


        put("hardware_version", hardwareVersion);
        put("spindown_time", spinDownResult.getResultTime());
        put("app_name", StdDeviceIdManager.get().getAppCodeName());
        put("product_id", productId);

        put("offset", spinDownResult.getResultOffset());
        put("temperature", spinDownResult.getResultTemp());
        
        put("brake_strength", (brakeStrength == null) ? 0.0d : brakeStrength.doubleValue());
        // The advanced variant records the caller's percentage where the basic one writes 0.
        put("brake_on_percent", brakeOnPercent);
        putTimeInstant("timestamp", timestamp);

        String firmwareVersion = spinDownResult.getFirmwareVersion();
        if (firmwareVersion != null) {
            put("firmware_version", firmwareVersion);
        }

        String serialNumber = spinDownResult.getSerialNumber();
        if (serialNumber != null) {
            put("serial_number", serialNumber);
        }
    }

    public CloudSpindownResult(@NonNull CloudId cloudId, @NonNull JSONObject obj) {
        super(cloudId, obj);
    }
    
    /**
     * Applies the same null-to-0.0 rule as the constructors, so a later update gives the same
     * shape as the initial value.
     */
    public void setBrakeStrength(@Nullable Double brakeStrength) {
        put("brake_strength", (brakeStrength == null) ? 0.0d : brakeStrength.doubleValue());
    }

    @NonNull
    public String getJsonString() {
        return getRaw().toString();
    }
    
    @NonNull
    public NetResult save() {
        CloudId cloudId = getCloudId();
        KCloudServerType cloudServerType = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getSpindownResultsUrl(cloudServerType);
        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        
        JsonObject content = new JsonObject();
        // The record is wrapped in a new outer object, so the object's own JSON keeps its flat
        // layout.
        content.put("spindown_result", getJson());
        request.set(content.getRaw());
        
        // The result is returned only once the request has finished, so the calling thread waits
        // for the network.
        return request.executeSync();
    }
}
