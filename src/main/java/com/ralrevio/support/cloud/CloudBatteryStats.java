/*
 * Collects battery statistics for one workout on a device as JSON fields and posts them, wrapped
 * as "battery_stat", to that device's battery stats URL in one synchronous request. The setters
 * turn numeric codes into the strings that are stored. setBatteryStart and setBatteryEnd can be
 * called in either order, because whichever runs second also fills delta_battery_percent.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class CloudBatteryStats extends CloudObject {
	private static final String TAG = "CloudBatteryStats";

	public CloudBatteryStats(CloudId cloudId) {
		super(cloudId);
	}

	/**
	 * Fills the fields known at the start of a workout. The end battery level and the duration are
	 * added later through setBatteryEnd and setDurationSec.
	 */
	public CloudBatteryStats(CloudId cloudId, final StdWorkoutId workoutId, int backlight, int ledMode, boolean outdoorMode, int batteryStart,
			String fwVersion) {
		this(cloudId);
		setWorkoutId(workoutId);
		setBacklight(backlight);
		setLedMode(ledMode);
		setOutdoorMode(outdoorMode);
		setBatteryStart(batteryStart);
		setFirmwareVersion(fwVersion);
	}

	public Integer getWorkoutNum() {
		return getInteger("workoutId");
	}

	/**********************************************************************************************
	 * 
	 * Cloud API methods
	 * 
	 **********************************************************************************************/

	/**
	 * <i>SYNC</i>
	 */
	public NetResult save(int cloudDeviceId) {
		final CloudId cloudId = getCloudId();

		CloudUrl cloudUrl = CloudServerType.getDevicesBatteryStatsUrl(cloudId.getCloudServerType(), cloudDeviceId);
		CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);

		JsonObject json = new JsonObject();
		json.put("battery_stat", getJson());

		cloudRequest.set(json.getRaw());
		return cloudRequest.executeSync();
	}

	/**********************************************************************************************
	 * 
	 * Helper methods
	 * 
	 **********************************************************************************************/

	public void setBacklight(int backlight) {
		put("backlight", BoltCfg.BBacklightCfg.toString(backlight));
	}

	public void setBatteryEnd(int batteryEnd) {
		put("end_battery_percent", batteryEnd);
		Integer battertStart = getInteger("start_battery_percent");
		if (battertStart != null) {
			// For example, start 80 and end 65 give a delta of 15. Math.abs keeps the delta
			// positive even if the level rose.
			int delta = Math.abs(battertStart - batteryEnd);
			put("delta_battery_percent", delta);
		}
	}

	public void setBatteryStart(int batteryStart) {
		put("start_battery_percent", batteryStart);
		Integer batteryEnd = getInteger("end_battery_percent");
		if (batteryEnd != null) {
			int delta = Math.abs(batteryStart - batteryEnd);
			put("delta_battery_percent", delta);
		}
	}

	public void setDurationSec(long durationSec) {
		put("duration", durationSec);
	}

	public void setFirmwareVersion(String fwVersion) {
		put("device_firmware_version", fwVersion);
	}

	public void setLedMode(int ledMode) {
		put("led_mode", ledModeToString(ledMode));
	}

	public void setOutdoorMode(boolean outdoorMode) {
		put("workout_mode", outdoorToString(outdoorMode));
	}

	public void setWorkoutId(StdWorkoutId workoutId) {
		// The workout id is stored as two fields: the app token under deviceId and the workout
		// number under workoutId, which getWorkoutNum reads back.
		put("deviceId", workoutId.getAppToken());
		put("workoutId", workoutId.getWorkoutNum());
	}

	/**********************************************************************************************
	 * 
	 * Private methods
	 * 
	 **********************************************************************************************/

	private static String ledModeToString(int ledMode) {
		switch (ledMode) {
		case 0:
			return "OFF";
		case 1:
			return "SPD_COMPARE";
		case 2:
			return "PWR_COMPARE";
		case 3:
			return "HR_COMPARE";
		case 4:
			return "SPD_ZONE";
		case 5:
			return "PWR_ZONE";
		case 6:
			return "HR_ZONE";
		default:
			// An unknown LED mode is reported through Log.assert_ and stored as an empty string.
			Log.assert_(ledMode);
			return "";
		}
	}

	private static String outdoorToString(boolean outdoorMode) {
		return outdoorMode ? "OUTDOOR" : "INDOOR";
	}
}
