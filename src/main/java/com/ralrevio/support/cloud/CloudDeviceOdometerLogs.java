/*
 * Packs a trainer's diagnostic counters into this object's JSON when the object is built, then
 * uploads that JSON in one blocking request. The constructor reads everything from the kickr
 * diagnostics object up front, so save uploads a snapshot from construction time rather than live
 * values. save reads the device id back out of the same JSON to build the URL, then wraps the
 * whole JSON under a single key as the request body.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDeviceOdometerLogs extends CloudDevice {

    private static final String TAG = "CloudDeviceOdometerLogs";

    public CloudDeviceOdometerLogs(@NonNull CloudId cloudId, int cloudDeviceId,
                                   int productTypeId, @NonNull CruxAdvancedTrainerDiagnosticDataKickr kickr) {
        // The product type is also written as its own JSON field, so it is in the uploaded body
        // whatever the superclass does with it.
        super(cloudId, productTypeId);
        put("product_type_id", productTypeId);
        put("device_id", cloudDeviceId);
        put("startup_count", kickr.getStartupCount());
        put("wheel_revolutions", kickr.getWheelRevolutions());
        // Eight power-level slots, indexes 0 through 7, each stored under power_level_N.
        put("power_level_0", kickr.getTimeAtPowerLevel(0));
        put("power_level_1", kickr.getTimeAtPowerLevel(1));
        put("power_level_2", kickr.getTimeAtPowerLevel(2));
        put("power_level_3", kickr.getTimeAtPowerLevel(3));
        put("power_level_4", kickr.getTimeAtPowerLevel(4));
        put("power_level_5", kickr.getTimeAtPowerLevel(5));
        put("power_level_6", kickr.getTimeAtPowerLevel(6));
        put("power_level_7", kickr.getTimeAtPowerLevel(7));

        JSONArray eventsJsonArray = new JSONArray();
        // Ten event slots, indexes 0 through 9, are always read whether or not the trainer filled
        // them. Each becomes one JSON object in the events array, in index order.
        for (int i = 0; i < 10; i++) {
            JsonObject eventsJson = new JsonObject();
            eventsJson.put("time_since_boot", kickr.getEventTimeSinceBoot(i));
            eventsJson.put("startup_count", kickr.getEventStartupCount(i));
            eventsJson.put("event_code", kickr.getEventCode(i));
            eventsJson.put("event_data", kickr.getEventData(i));
            // getRaw passes the plain org.json object, so the array holds JSONObject values rather
            // than the wrapper.
            eventsJsonArray.put(eventsJson.getRaw());
        }
        put("events", eventsJsonArray);
    }

    public NetResult save() {
        final long st = TimePeriod.upTimeMs();

        CloudId cloudId = getCloudId();
        JSONObject cloudDeviceOdometerLogJson = getJson();

        // -1 remains if device_id is missing or not an int; the error is logged and the URL is
        // still built with -1.
        int cloudDeviceId = -1;
        try {
            // !!! "device_id" is the Cloud device id !!!
            cloudDeviceId = cloudDeviceOdometerLogJson.getInt("device_id");
        } catch (Exception e) {
            Log.e(TAG, "save cloud_device_id invalid in json");
        }

        CloudUrl url = CloudServerType.getDevicesOdometerLogsUrl(cloudId.getCloudServerType(), cloudDeviceId);
        CloudRequest r = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        JsonObject params = new JsonObject();
        params.put("device_odometer_log", cloudDeviceOdometerLogJson);
        r.set(params.getRaw());
        // executeSync blocks the caller until the request finishes, which is why the elapsed time
        // is measured around it and logged afterwards.
        NetResult result = r.executeSync();

        final long dur = TimePeriod.upTimeElapsedMs(st);
        Log.v(TAG, "save", result, "took", dur + " ms");

        return result;
    }
}
