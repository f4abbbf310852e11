/*
 * Builds the JSON record of one trainer auto spindown result and posts it under its device's cloud
 * URL. The long constructor fills every field from the spindown result and the device details,
 * including cloud_device_id. save reads cloud_device_id back from the JSON to build the URL, wraps
 * the record as "auto_spindown_result" and sends it synchronously. The shorter constructor wraps
 * existing JSON.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONObject;

class CloudAutoSpindownResult extends CloudDevice { 
	public static final String KEY_TIMESTAMP = "timestamp";
	private static final String TAG = "CloudAutoSpindownResult";

	public CloudAutoSpindownResult(CloudId cloudId, JSONObject json, Integer cruxProductType) {
		super(cloudId, json, cruxProductType);
	}

	public CloudAutoSpindownResult(CloudId cloudId, 
			int cloudDeviceId, 
			KickrAdvanced.AutoSpindownResult autoSpindownResult,
			int backendHardwareVersion, 
			Integer cruxProductType, 
			String firmwareVersion,
			String deviceId) {
		
		super(cloudId, cruxProductType);
		
		put("hardware_version", backendHardwareVersion);
		// Converts milliseconds to seconds as a float; for example, 12500 ms is stored as 12.5.
		put("spindown_time", autoSpindownResult.getSpindownTimeMs() / 1000f);
		
		StdDeviceIdManager dim = StdDeviceIdManager.get();
		String appCodeName = dim.getAppCodeName();
		put("app_name", appCodeName);
		
		put("product_type_id", cruxProductType);
		put("firmware_version", firmwareVersion);
		put("serial_number", deviceId);
		putTimeInstant("timestamp", autoSpindownResult.getTimestamp());
		
		// Saved scaled by 1000
		put("covariance_matrix", autoSpindownResult.getCovarianceMatrix() * 1000f);
		// Rounds to the nearest whole degree; for example, 23.6 °C is stored as 24.
		put("spindown_temperature", Math.round(autoSpindownResult.getTemperatureC()));
		put("trainer_mode", autoSpindownResult.getTrainerMode().getCode());
		put("cloud_device_id", cloudDeviceId);
	}
	
	public String getJsonString() {
		return getRaw().toString();
	}
	
	/**********************************************************************************************
	 * 
	 * Cloud API methods
	 * 
	 **********************************************************************************************/

	/**
	 * <i>SYNC</i>
	 */
	public NetResult save() {
		final CloudId cloudId = getCloudId();
		
		JSONObject json = getJson();
		int cloudDeviceId;
		try {
			// If the field is missing or is not an int, -1 is used in the URL and the request is
			// still sent.
			cloudDeviceId = json.getInt("cloud_device_id");
		} catch (Exception e) {
			Log.e(TAG, "save cloud_device_id invalid in json");
			cloudDeviceId = -1;
		}

		CloudUrl cloudUrl = CloudServerType.getDevicesAutoSpindownResultsUrl(cloudId.getCloudServerType(), cloudDeviceId);
		CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);

		JsonObject jsonOuter = new JsonObject();
		jsonOuter.put("auto_spindown_result", json);
		cloudRequest.set(jsonOuter.getRaw());
		return cloudRequest.executeSync(); 
	}
}
